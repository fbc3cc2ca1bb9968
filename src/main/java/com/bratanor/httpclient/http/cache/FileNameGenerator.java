/*
 * Maps an image URL to the file name its cached copy uses.
 */
package com.bratanor.httpclient.http.cache;

public interface FileNameGenerator {

//    根据url生成缓存的图片文件名。
    String generate(String imgUri);
}
