/*
 * Wraps five attendance server calls, each as a public async method plus a private blocking one.
 * The async method queues a Runnable on the given Executor that calls listener.onStart, then
 * HttpCon.GetJson with the parameters and a request code, then listener.onComplete with a
 * ResponseBean built from the raw response. Both callbacks run on the executor's thread, so
 * listeners must hand UI work to a Handler. Four calls send
 * StudentGetListRequestParam.getParams(), while the teacher statistics call takes a ready map.
 */
package com.bratanor.edusun.main.attendace;

import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.Map;
import java.util.concurrent.Executor;

public class StudentAttendanceHelper {

    // 异步生成考勤
    public void asyncGenerateStudentAttendanceRequestParam(final Executor pool,
            final StudentGetListRequestParam param, final RequestListener<ResponseBean> listener) {
        // Nothing is caught, so an exception from GetJson or the ResponseBean constructor ends the
        // Runnable after onStart, and onComplete is never called.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                ResponseBean bean = getGenerateStudentAttendanceRequest(param);
                listener.onComplete(bean);
            }
        });
    }

    private ResponseBean getGenerateStudentAttendanceRequest(StudentGetListRequestParam param) {
        // The private methods differ only in the request code passed to GetJson; the response
        // string is wrapped unchanged.
        String response = HttpCon.GetJson(param.getParams(), "EDU8003");
        return new ResponseBean(response);
    }

    // 未签到生成考勤
    public void asyncNotSingnStudentAttendanceRequestParam(final Executor pool,
            final StudentGetListRequestParam param, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                ResponseBean bean = getNotSingnStudentAttendanceRequest(param);
                listener.onComplete(bean);
            }
        });
    }

    private ResponseBean getNotSingnStudentAttendanceRequest(StudentGetListRequestParam param) {
        String response = HttpCon.GetJson(param.getParams(), "EDU8004");
        return new ResponseBean(response);
    }

    // 发送点名记录
    public void asyncSendStudentAttendanceRequestParam(final Executor pool,
            final StudentGetListRequestParam param, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                ResponseBean bean = getSendStudentAttendanceRequest(param);
                listener.onComplete(bean);
            }
        });
    }

    private ResponseBean getSendStudentAttendanceRequest(StudentGetListRequestParam param) {
        // This is the request used by StudentAttendanceGetListActivity to send a roll-call record.
        String response = HttpCon.GetJson(param.getParams(), "EDU8006");
        return new ResponseBean(response);
    }

    // 家长获取考勤列表
    public void asyncParentsGetStudentAttendanceRequestParam(final Executor pool,
            final StudentGetListRequestParam param, final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                ResponseBean bean = getParentsGetStudentAttendanceRequest(param);
                listener.onComplete(bean);
            }
        });
    }

    private ResponseBean getParentsGetStudentAttendanceRequest(StudentGetListRequestParam param) {
        String response = HttpCon.GetJson(param.getParams(), "EDU8007");
        return new ResponseBean(response);
    }

    // 获取教师考勤统计
    public void asyncGetTSAttenRoll(final Executor pool, final Map<String, String> param,
            final RequestListener<ResponseBean> listener) {
        // Same onStart, request, onComplete sequence as the other calls, with the map passed
        // straight through instead of being built from a parameter object.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                ResponseBean bean = getTSAttenRoll(param);
                listener.onComplete(bean);
            }
        });
    }

    private ResponseBean getTSAttenRoll(Map<String, String> param) {
        // The map is sent unchanged, so the caller must supply every key the request needs.
        String response = HttpCon.GetJson(param, "EDU8005");
        return new ResponseBean(response);
    }
}
