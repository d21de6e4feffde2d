/*
 * Builds HTTP request objects for the SDK. sync() and the async() variants return builders, and
 * their create or want call produces an HttpCommsImpl carrying the single HttpConfig set up in the
 * static block; async builders wrap it in AsyncHttpCommsImpl. HttpCommsBuilder holds the settings
 * both kinds share, and AsyncCommsBuilder adds callback, pretasks, protocol and progress, starting
 * from a registered default builder when there is one. Setters chain, and want or wantString comes
 * last because it builds the request.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms.AsyncCommsCallback;
import com.netease.loginapi.http.impl.AsyncHttpCommsImpl;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.http.reader.CustomResultReader;
import com.netease.loginapi.http.security.SecurityHandler;
import com.netease.loginapi.impl.task.DefaultPretask;
import com.netease.loginapi.library.CustomReadResult;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.Compression;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.utils.parameter.ParameterConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * http相关调用配置封装，方便外部调用设置
 */
public class URSHttp implements MethodReserved {

    private static HttpConfig httpConfig;

    static {
        // Runs once when the class loads, before any builder exists; every request built here
        // shares this one HttpConfig, so its 3000 ms connect and read timeouts, utf-8 charset and
        // version header apply to all of them.
        ParameterConfig.setAdapter(new ParameterAdapter());
        httpConfig = new HttpConfig()
                .setCharset("utf-8")
                // SDK版本
                .addDefaultHeader("yd-version", "2.1.5.0")
                // 连接超时时长
                .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3))
                // 读写超时时长
                .setReadTimeout((int) TimeUnit.SECONDS.toMillis(3))
                // 设置安全校验
                .setSecurityHandler(new SecurityHandler());

    }

    public static AsyncCommsBuilder async() {
        return new AsyncCommsBuilder();
    }

    public static AsyncCommsBuilder async(int from, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(from, callback);
    }

    public static AsyncCommsBuilder async(URSAPI api, AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(api, callback);
    }

    public static AsyncCommsBuilder async(AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    /**
     * Builds a new HttpCommsImpl on each create call, with the shared config attached.
     */
    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {
        @Override
        public HttpComms create() {
            // 创建http请求对象
            HttpComms comms = new HttpCommsImpl(this);
            if (httpConfig != null) {
                // 设置http请求配置（包含超时时长和安全校验）
                comms.setHttpConfig(httpConfig);
            }
            return comms;
        }
    }

    /**
     * Extends the raw HttpCommsBuilder, so inherited setAcceptCode, setResponseReader,
     * enableCompress, want and wantString return Object here; want yields the AsyncHttpComms from
     * buildComms.
     */
    public static class AsyncCommsBuilder extends HttpCommsBuilder {

        private Object tag;

        private AsyncCommsCallback callback;

        private int minInterval;

        private URLBuilder urlBuilder;

        private URSAPIBuilder ursapiBuilder;

        // 异步请求是否为并行请求
        private boolean parallel;

        /**
         * Field initializers run before the constructor body, so this default from NEConfig can be
         * replaced first by copyDefaults and then by setHttpProtocal.
         */
        private String httpProtocal = NEConfig.https() ? "https" : "http";

        /**
         * Starts with a DefaultPretask added in the no-argument constructor; clearPretasks removes
         * that one too.
         */
        private HashSet<Pretask> pretasks = new HashSet<Pretask>(3);

        private Progress progress;

        /**
         * A static template shared process-wide; it is read only at construction, so registering
         * it later doesn't change builders already made.
         */
        private static AsyncCommsBuilder defaultBuilder;

        /**
         * Every other constructor calls this first, so the pretask and defaults are in place
         * before from and callback are overwritten with the given values.
         */
        public AsyncCommsBuilder() {
            pretasks.add(new DefaultPretask());
            copyDefaults();
        }

        public AsyncCommsBuilder(int from, AsyncCommsCallback callback) {
            this();
            this.from = from;
            this.callback = callback;
        }

        public AsyncCommsBuilder(URSAPI api, AsyncCommsCallback callback) {
            this();
            // Takes the numeric code of the URSAPI as the source id.
            this.from = api.code;
            this.callback = callback;
        }

        public AsyncCommsBuilder(AsyncCommsCallback callback) {
            this();
            this.callback = callback;
        }

        /**
         * A null builder changes nothing; otherwise progress and minInterval are overwritten, so
         * later setProgress or setMinInterval calls win over the URSAPIBuilder values.
         */
        private void applyApiBuilder(URSAPIBuilder builder) {
            if (builder != null) {
                this.progress = builder.getProgress();
                this.setMinInterval(builder.getMinInterval());
            }
        }

        /**
         * Copies tag, from, callback, parallel, URL builder, protocol, accepted codes and reader.
         * Pretasks, headers, compression, progress and minInterval are not taken from the default,
         * and the URL builder and accept-code array are shared by reference with it.
         */
        private void copyDefaults() {
            if (null != defaultBuilder) {
                this.tag = defaultBuilder.tag;
                this.from = defaultBuilder.from;
                this.callback = defaultBuilder.callback;
                this.parallel = defaultBuilder.parallel;
                this.urlBuilder = defaultBuilder.urlBuilder;
                this.httpProtocal = defaultBuilder.httpProtocal;
                this.setAcceptCode(defaultBuilder.getAcceptCode());
                this.setResponseReader(defaultBuilder.getReader());
            }
        }

        public static void setDefaultAsyncCommsBuilder(AsyncCommsBuilder builder) {
            defaultBuilder = builder;
        }

        /**
         * Builds a fresh HttpCommsImpl from this builder on each call and wraps it for async
         * execution.
         */
        protected AsyncHttpComms buildComms() {
            // 创建http请求对象
            HttpComms comms = new HttpCommsImpl(this);
            if (httpConfig != null) {
                // 设置http请求配置（包含超时时长和安全校验）
                comms.setHttpConfig(httpConfig);
            }
            // 包装异步
            return new AsyncHttpCommsImpl(comms, this);
        }

        public AsyncCommsBuilder addPretask(Pretask pretask) {
            this.pretasks.add(pretask);
            return this;
        }

        @Deprecated
        public AsyncCommsBuilder clearConditions() {
            return clearPretasks();
        }

        public AsyncCommsBuilder clearPretasks() {
            if (this.pretasks != null) {
                this.pretasks.clear();
            }
            return this;
        }

        /**
         * Object.clone makes a shallow copy, so the clone shares the pretasks set, headers list
         * and other referenced objects with this builder.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        protected Object create() {
            return buildComms();
        }

        public AsyncCommsCallback getCallback() {
            return callback;
        }

        @Override
        public int getFrom() {
            return from;
        }

        public String getHttpProtocal() {
            return httpProtocal;
        }

        public int getMinInterval() {
            return minInterval;
        }

        public HashSet<Pretask> getPretasks() {
            return pretasks;
        }

        public Progress getProgress() {
            return progress;
        }

        public Object getTag() {
            return tag;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return ursapiBuilder;
        }

        public boolean isParallel() {
            return parallel;
        }

        public AsyncCommsBuilder parallel() {
            this.parallel = true;
            return this;
        }

        public AsyncCommsBuilder setCallback(AsyncCommsCallback callback) {
            this.callback = callback;
            return this;
        }

        public AsyncCommsBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        /**
         * Values other than exactly "http" or "https" are ignored without error, keeping the
         * current protocol.
         */
        public AsyncCommsBuilder setHttpProtocal(String httpProtocal) {
            if ("http".equals(httpProtocal) || "https".equals(httpProtocal)) {
                this.httpProtocal = httpProtocal;
            }
            return this;
        }

        public AsyncCommsBuilder setMinInterval(int minInterval) {
            this.minInterval = minInterval;
            return this;
        }

        public AsyncCommsBuilder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public AsyncCommsBuilder setURLBuilder(URLBuilder urlBuilder) {
            this.urlBuilder = urlBuilder;
            return this;
        }

        public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder ursapiBuilder) {
            this.ursapiBuilder = ursapiBuilder;
            this.applyApiBuilder(this.ursapiBuilder);
            return this;
        }

    }

    /**
     * http请求构造基类
     */
    public abstract static class HttpCommsBuilder<T, Self> implements MethodReserved, Cloneable {

        // 请求响应码检查
        private int[] acceptCode = {201, 200};

        // 请求来源标识
        protected int from = -1;

        // 请求返回对象类型
        protected Class<?> resultClass;

        // 返回数据读取类
        private ResponseReader reader;

        private Compression compress;

        // 请求头列表
        private List<Header> headers = new ArrayList<Header>(5);

        /**
         * Skips the header when headers.contains reports an equal one, so what counts as a
         * duplicate depends on the Header's equals.
         */
        public HttpCommsBuilder<T, Self> addHeader(String key, String value) {
            Header head = new BasicHttpHeader(key, value);
            if (!headers.contains(head)) {
                headers.add(head);
            }
            return this;
        }

        /**
         * 创建一个请求发送对象（子类实现）
         */
        protected abstract T create();

        /**
         * Returns this cast to Self so subclasses that pass their own type, as SyncCommsBuilder
         * does, can keep chaining.
         */
        public Self enableCompress(Compression compressItem) {
            compress = compressItem;
            return (Self) this;
        }

        /**
         * Defaults to {201, 200}; setAcceptCode keeps the passed array itself, so a caller that
         * later edits that array changes the accepted codes.
         */
        public int[] getAcceptCode() {
            return acceptCode;
        }

        public Compression getCompress() {
            return compress;
        }

        /**
         * Stays -1 until a constructor, copyDefaults or setFrom supplies a source id.
         */
        public int getFrom() {
            return from;
        }

        public List<Header> getHeaders() {
            return headers;
        }

        public ResponseReader getReader() {
            return reader;
        }

        public Class<?> getResultClass() {
            return resultClass;
        }

        public Self setAcceptCode(int... acceptCode) {
            this.acceptCode = acceptCode;
            return (Self) this;
        }

        public Self setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (Self) this;
        }

        /**
         * Ends the chain: records the result type, switches the reader to CustomResultReader when
         * the type is a CustomReadResult subtype, replacing any reader set earlier, then builds
         * the request via create.
         */
        public T want(Class<?> resultClass) {
            this.resultClass = resultClass;
            if (Commons.classInstanceOf(resultClass, CustomReadResult.class)) {
                this.setResponseReader(new CustomResultReader());
            }
            return create();
        }

        /**
         * Unlike want, leaves the reader as it was set, with String as the result type.
         */
        public T wantString() {
            this.resultClass = String.class;
            return create();
        }
    }
}
