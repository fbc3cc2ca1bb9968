/*
 * Builds QR code bitmaps with ZXing and places them in borderless AlertDialogs. One dialog is for
 * a class or group and shows a 400-pixel code; the other is for a user and shows a remotely loaded
 * avatar and a 200-pixel code of the user id. Both dialogs are only created, not shown, so the
 * caller must call show. The static image loader fields are reassigned on every call to the user
 * dialog.
 */
package com.bratanor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.edusun.R;
import com.bratanor.widget.RoundedImageView;

import java.util.Hashtable;

public class QrHelper {
  private static ImageLoader imageLoader;
  private static DisplayImageOptions options;

  //遍历二维矩阵的信息放入一个一维数组中，再根据这个一维数组来产生单色图片
  public static Bitmap genQr(String qrString, int QR_WIDTH, int QR_HEIGHT) {
    Bitmap bitmap = null;
    try {
      // 图像数据转换，使用了矩阵转换
      Hashtable<EncodeHintType, String> hints = new Hashtable<>();
      // UTF-8 is passed as the character set hint so text outside ASCII is encoded with that
      // charset.
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
      // The matrix is requested at exactly QR_WIDTH x QR_HEIGHT, so it maps one-to-one onto the
      // pixel array below.
      BitMatrix bitMatrix =
          new QRCodeWriter().encode(qrString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

      int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
      // 下面这里按照二维码的算法，逐个生成二维码的图片，
      // 两个for循环是图片横列扫
      for (int y = 0; y < QR_HEIGHT; y++) {
        for (int x = 0; x < QR_WIDTH; x++) {
          // Pixels are stored row by row at y * QR_WIDTH + x; at width 400 the module at x 3, y 2
          // lands at index 803. Set modules become opaque black and the rest opaque white.
          if (bitMatrix.get(x, y)) {
            pixels[y * QR_WIDTH + x] = 0xff000000;
          }
          else {
            pixels[y * QR_WIDTH + x] = 0xffffffff;
          }
        }
      }
      // 生成二维码图片的格式，使用ARGB_8888
      bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
      // The stride equals QR_WIDTH because rows in pixels are packed with no padding.
      bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

    }
    catch (WriterException e) {
      // On an encoding failure only a log line is written and null is returned, which leaves the
      // dialog's QR view empty.
      LogUtil.e("QrUtil", "生成二维码失败", e);
    }
    return bitmap;
  }

  public static AlertDialog genQrDialog(Activity activity, boolean isClass, String qrString, String title1, String title2, String title3) {
    Builder builder = new Builder(new ContextThemeWrapper(activity, R.style.noFrameDialog));
      AlertDialog dialog = builder.create();
      View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.common_qr_dialog, null);
      RoundedImageView icon = (RoundedImageView)view.findViewById(R.id.icon);
      // isClass picks the class or the group default icon. The QR content and the three titles are
      // shown as given.
      if (isClass) {
        icon.setImageResource(R.drawable.default_ic_class);
      }
      else {
        icon.setImageResource(R.drawable.default_ic_group);
      }
      ImageView qr = (ImageView)view.findViewById(R.id.qr);
      int QR_WIDTH = 400;
      int QR_HEIGHT = 400;
      Bitmap bitmap = genQr(qrString, QR_WIDTH, QR_HEIGHT);
      qr.setImageBitmap(bitmap);
      TextView t1 = (TextView)view.findViewById(R.id.title1);
      t1.setText(title1);
      TextView t2 = (TextView)view.findViewById(R.id.title2);
      t2.setText(title2);
      TextView t3 = (TextView)view.findViewById(R.id.title3);
      t3.setText(title3);
      dialog.setView(view);
      return dialog;
  }

  public static AlertDialog genQrDialog(Activity activity, String headUrl, String realName, String account, String uid) {
    // The library's singleton must be initialized before displayImage, so a default configuration
    // is set up here only if nothing has initialized it yet.
    if(!ImageLoader.getInstance().isInited()){
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).build();
      ImageLoader.getInstance().init(config);
    }
    // The avatar is cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
    // the four of ARGB_8888.
    options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565).build();//创建配置过得DisplayImageOption对象
    imageLoader = ImageLoader.getInstance();
    Builder builder = new Builder(new ContextThemeWrapper(activity, R.style.noFrameDialog));
    AlertDialog dialog = builder.create();
    View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.common_qr_dialog, null);
    RoundedImageView icon = (RoundedImageView)view.findViewById(R.id.icon);
    // The avatar loads asynchronously and may appear after the dialog is already showing.
    imageLoader.displayImage(headUrl, icon, options);
    ImageView qr = (ImageView)view.findViewById(R.id.qr);
    TextView t1 = (TextView)view.findViewById(R.id.title1);
    t1.setText(realName);
    TextView t2 = (TextView)view.findViewById(R.id.title2);
    t2.setText("账号："+account);
    TextView t3 = (TextView)view.findViewById(R.id.title3);
    t3.setText("扫描二维码，加我为好友");
    int QR_WIDTH = 200;
    int QR_HEIGHT = 200;
    // The QR code encodes only the uid; the name and account appear only as text labels.
    Bitmap bitmap = genQr(uid, QR_WIDTH, QR_HEIGHT);
    qr.setImageBitmap(bitmap);
    // Zero spacing on all sides lets the layout fill the dialog to its edges.
    dialog.setView(view, 0, 0, 0, 0);
    return dialog;
  }
}
