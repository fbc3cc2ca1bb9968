/*
 * Runs question and answer requests off the caller's thread. Each public method hands the given
 * Executor a task that calls listener.onStart, then a private method that sends a parameter map to
 * HttpCon.GetJson with a fixed code string, wraps the returned JSON in a ResponseBean and passes
 * it to listener.onComplete. Both callbacks run on the executor's thread rather than the caller's.
 * The class holds no state: most requests send the map from GetQuestionDataRequestParam.getParams,
 * while the two delete requests build a one-key map themselves.
 */
package com.bratanor.edusun.main.question;

import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * <p>
 * Description:friendship/question/answerdata
 * <p>
 */
public class GetQuestionDataHelper {
    /**
     * 我的问题列表的相关参数
     */
    public void getQuestionListRequestParam(Executor pool,
                                            final GetQuestionDataRequestParam param,
                                            final RequestListener<ResponseBean> listener) {
        // Returns as soon as the task is queued; when it runs depends on the executor, so the
        // caller gets its result only through the listener.
        pool.execute(new Runnable() {
            public void run() {
                // onStart fires on the worker thread just before the blocking fetch, and
                // onComplete follows on that same thread once the fetch returns.
                listener.onStart();
                ResponseBean result = getQuestionConfirmResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 获取问题成功与失败的结果
     */
    private ResponseBean getQuestionConfirmResult(GetQuestionDataRequestParam param) {
        // The param's map is sent unchanged, so the constructor the caller chose decides which
        // keys this request carries; the code string picks the server operation.
        String json = HttpCon.GetJson(param.getParams(), "EDU0150");
        return new ResponseBean(json);
    }


    /**
     * 发布的相关参数
     */
    public void QuestionPublishRequestParam(Executor pool,
                                            final GetQuestionDataRequestParam param,
                                            final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                ResponseBean result = getQuestionPublishResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 发布成功与失败的结果
     */
    private ResponseBean getQuestionPublishResult(GetQuestionDataRequestParam param) {
        // Same steps as the list fetch; only the code string differs, so the param must hold
        // whatever keys this operation expects.
        String json = HttpCon.GetJson(param.getParams(), "EDU0151");
        return new ResponseBean(json);
    }

    /**
     * 回复的相关参数
     */
    public void QuestionComReplyRequestParam(Executor pool,
                                             final GetQuestionDataRequestParam param,
                                             final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                ResponseBean result = getQuestionComReplyRequestParamResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 回复成功与失败的结果
     */
    private ResponseBean getQuestionComReplyRequestParamResult(GetQuestionDataRequestParam param) {
        // Sends the param's map under its own code; key choice again rests with the caller's
        // constructor.
        String json = HttpCon.GetJson(param.getParams(), "EDU10102");
        return new ResponseBean(json);
    }

    /**
     * 评论的相关参数
     */
    public void QuestionComPublishRequestParam(Executor pool,
                                               final GetQuestionDataRequestParam param,
                                               final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                ResponseBean result = getQuestionComPublishResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 评论成功与失败的结果
     */
    private ResponseBean getQuestionComPublishResult(GetQuestionDataRequestParam param) {
        // Comment publishing differs from the reply request above only in the code string sent.
        String json = HttpCon.GetJson(param.getParams(), "EDU10104");
        return new ResponseBean(json);
    }

    /**
     * 赞的相关参数
     */
    public void QuestionComZanRequestParam(Executor pool,
                                           final GetQuestionDataRequestParam param,
                                           final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                ResponseBean result = getQuestionComZanResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 赞成功与失败的结果
     */
    private ResponseBean getQuestionComZanResult(GetQuestionDataRequestParam param) {
        // The like request reuses the same shared param type; only the code string is specific
        // here.
        String json = HttpCon.GetJson(param.getParams(), "EDU10103");
        return new ResponseBean(json);
    }

    /**
     * 回复评论
     */
    public void QuestionComReplyPublishRequestParam(Executor pool,
                                                    final GetQuestionDataRequestParam param,
                                                    final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                ResponseBean result = getQuestionComReplyResult(param);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 回复评论的结果
     */
    private ResponseBean getQuestionComReplyResult(GetQuestionDataRequestParam param) {
        // The reply-to-comment request also goes through the shared param type, sent under its own
        // code.
        String json = HttpCon.GetJson(param.getParams(), "EDU10110");
        return new ResponseBean(json);
    }

    /**
     * 删除问题
     */
    public void getQuestionDelete(Executor pool,
                                  final String qid,
                                  final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                // With one String argument this resolves to the private single-argument overload
                // below, not the public three-argument method, so the task does not resubmit
                // itself.
                ResponseBean result = getQuestionDelete(qid);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 删除问题的结果
     */
    private ResponseBean getQuestionDelete(String qid) {
        Map<String, String> mMap = new HashMap<String, String>();
        // The map holds only the question id, so nothing else in the request identifies which
        // question to delete.
        mMap.put("QID", qid);
        String json = HttpCon.GetJson(mMap, "EDU10101");
        return new ResponseBean(json);
    }
    /**
     * 删除回复
     */
    public void getAnswerDelete(Executor pool,
                                final String did,
                                final RequestListener<ResponseBean> listener) {
        pool.execute(new Runnable() {
            public void run() {
                listener.onStart();
                // Like the question delete, the one-argument call binds to the private overload
                // that performs the fetch.
                ResponseBean result = getAnswerDelete(did);
                listener.onComplete(result);
            }
        });
    }


    /**
     * 删除回复的结果
     */
    private ResponseBean getAnswerDelete(String did) {
        Map<String, String> mMap = new HashMap<String, String>();
        // Only the answer id is sent; unlike the param constructors, no question id goes with it.
        mMap.put("DID", did);
        String json = HttpCon.GetJson(mMap, "EDU10105");
        return new ResponseBean(json);
    }
}
