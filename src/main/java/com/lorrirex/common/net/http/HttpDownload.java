package com.lorrirex.common.net.http;

import com.lorrirex.common.core.Func;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;

/** HTTP 下载 */
public class HttpDownload {
    /** 默认 SO 超时（READ 超时） */
    private final static int DEFAULT_SO_TIMEOUT = 20 * 1000;
    /** 默认连接超时 */
    private final static int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    /** 默认接收缓冲区的大小 */
    private final static int RECV_BUFFER_SIZE = 8 * 1024;

    /** URL */
    private URL mUrl = null;
    /** SO 超时（READ 超时） */
    private int mSoTimeout = DEFAULT_SO_TIMEOUT;
    /** 连接超时 */
    private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    /** 接收缓冲区的大小 */
    private volatile int mRecvBufferSize = RECV_BUFFER_SIZE;
    /** 请求的属性键值对，比如 User-Agent 之类 */
    private Map<String, String> mRequestPropertys = null;

    /**
     * 构造函数
     * @param url URL
     * @param soTimeout SO 超时
     * @param connectTimeout 连接超时
     * @param recvBufferSize 接收缓冲区大小
     * @exception NullPointerException
     * @exception IllegalArgumentException
     */
    public HttpDownload(String url, int soTimeout, int connectTimeout, int recvBufferSize) {
        // 判断超时参数的合法性
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }

        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }

        // Zero is rejected because reading into an empty buffer could return 0 forever and never
        // reach end of stream.
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }

        // URL 格式验证
        try {
            // A null or malformed url becomes IllegalArgumentException.
            mUrl = new URL(url);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid: " + url, e);
        }

        this.mSoTimeout = soTimeout;
        this.mConnectTimeout = connectTimeout;
        this.mRecvBufferSize = recvBufferSize;
    }

    /**
     * 构造函数
     * @param url URL
     */
    public HttpDownload(String url) {
        this(url, DEFAULT_SO_TIMEOUT, DEFAULT_CONNECT_TIMEOUT, RECV_BUFFER_SIZE);
    }

    /**
     * 返回 SO 超时（READ 超时）
     * @return 超时时间
     */
    public int getSoTimeout() {
        return mSoTimeout;
    }

    /**
     * 设置 SO 超时（READ 超时），超时时间类似于 Socket 的超时设置
     * @param soTimeout 超时时间
     * @exception IllegalArgumentException
     */
    public void setSoTimeout(int soTimeout) {
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }

        this.mSoTimeout = soTimeout;
    }

    /**
     * 返回连接超时
     * @return 超时时间
     */
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * 设置连接超时，超时时间类似于 Socket 的超时设置
     * @param connectTimeout 超时时间
     * @exception IllegalArgumentException
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }

        this.mConnectTimeout = connectTimeout;
    }

    /**
     * 返回接收缓冲区的大小
     * @return 接收缓冲区大小
     */
    public int getRecvBufferSize() {
        return this.mRecvBufferSize;
    }

    /**
     * 设置接收缓冲区的大小
     * @param recvBufferSize 接收缓冲区大小
     * @exception IllegalArgumentException
     */
    public void setRecvBufferSize(int recvBufferSize) {
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }

        this.mRecvBufferSize = recvBufferSize;
    }

    /**
     * 返回请求的属性键值对，比如 User-Agent 键值对
     * @return 请求属性键值对集合
     */
    public Map<String, String> getRequestPropertys() {
        return mRequestPropertys;
    }

    /**
     * 设置请求的属性键值对，比如 User-Agent 键值对
     * @param requestPropertys 请求属性键值对集合
     */
    public void setRequestPropertys(Map<String, String> requestPropertys) {
        this.mRequestPropertys = requestPropertys;
    }

    /**
     * 添加请求的属性键值对，比如 User-Agent 键值对
     * @param key 键
     * @param value 值
     * @exception NullPointerException
     */
    public void putRequestProperty(String key, String value) {
        // The map is created lazily, so the first put also replaces a null map set earlier.
        if (mRequestPropertys == null) {
            mRequestPropertys = new HashMap<String, String>();
        }

        mRequestPropertys.put(key, value);
    }

    /**
     * 移除请求的属性键值对
     * @param key 键
     * @exception NullPointerException
     */
    public void removeRequestProperty(String key) {
        if (mRequestPropertys != null) {
            mRequestPropertys.remove(key);
        }
    }

    /**
     * 获取文件长度
     * @return 文件长度
     * @exception IOException
     */
    public long getFileLength() throws IOException {
        // Adds Accept-Encoding to the shared property map, so it stays for later downloads too.
        HttpURLConnection connection = null;
        if (mRequestPropertys == null) {
            mRequestPropertys = new HashMap<String, String>();
        }
        // 响应内容不能用 GZIP 压缩
        mRequestPropertys.put("Accept-Encoding", "identity");
        // A download's Range would make the server answer 206 with a part.
        mRequestPropertys.remove("Range");
        try {
            // 生成连接对象
            connection = this.getHttpURLConnection();
            // 连接
            connection.connect();
            // 判断返回码是不是 HTTP_OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(connection.getResponseCode(), connection.getResponseMessage());
            }
            // Returns -1 when the server sends no Content-Length; the int value limits lengths to
            // under 2 GB.
            return connection.getContentLength();
        }
        finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 开始下载
     * @param func 下载处理回调
     * @exception IOException 连接异常
     */
    public long download(Func.Three<byte[], Integer, Boolean, Boolean> func) throws IOException {
        // Downloads from byte 0 to the end of the file.
        return this.download(0, -1, func);
    }

    /**
     * 开始下载
     * @param from 下载指定文件的比特起始位置
     * @param func 下载处理回调
     * @exception IOException 连接异常
     */
    public long download(long from, Func.Three<byte[], Integer, Boolean, Boolean> func) throws IOException {
        return this.download(from, -1, func);
    }

    /**
     * 开始下载
     * @param from 下载指定文件的比特起始位置
     * @param size 下载的字节数，-1：到文件结尾；
     * @param func 下载处理回调
     * @return 下载的字节数
     * @exception IOException 连接异常
     * @exception NullPointerException
     * @exception IllegalArgumentException
     */
    public long download(long from, int size, Func.Three<byte[], Integer, Boolean, Boolean> func) throws IOException {
        HttpURLConnection connection = null;
        long totalRecvSize = 0;

        // 判断回调参数的合法性
        if (func == null) {
            // Throws IllegalArgumentException, not NullPointerException, for a null callback.
            throw new IllegalArgumentException("func == null");
        }

        // 判断下载起始字节的合法性
        if (from < 0) {
            throw new IllegalArgumentException("offset < 0");
        }

        // 判断下载字节大小的合法性
        if (size <= 0 && size != -1) {
            // Only -1 or a positive count is accepted; e.g. from 100 with size 50 requests
            // bytes=100-149.
            throw new IllegalArgumentException("count <= 0");
        }

        // These headers stay in the map after the call; a later getFileLength drops the Range.
        if (mRequestPropertys == null) {
            mRequestPropertys = new HashMap<String, String>();
        }
        // 响应内容不能用 GZIP 压缩
        mRequestPropertys.put("Accept-Encoding", "identity");

        // 设置开启持久连接
        mRequestPropertys.put("Connection", "Keep-Alive");

        // GET 请求的 Range 属性
        if (size == -1) {
            // bytes=start-
            mRequestPropertys.put("Range", "bytes=" + from + "-");
        }
        else {
            // bytes=start-end
            mRequestPropertys.put("Range", "bytes=" + from + "-" + (from + size - 1));
        }

        try {
            // 生成连接对象
            connection = this.getHttpURLConnection();
            // 连接
            connection.connect();
            // 判断返回码是不是 HTTP_PARTIAL
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // Only 206 Partial Content is accepted; a server that ignores Range and answers
                // 200 causes an exception.
                throw new HttpResponseException(connection.getResponseCode(), connection.getResponseMessage());
            }
            // -1 when the length is unknown, so the last-chunk flag passed to the callback is
            // never true.
            long downloadSize = connection.getContentLength();
            if (downloadSize == 0) {
                // An empty range returns 0 without invoking the callback.
                return 0;
            }
            // 读取响应数据
            InputStream is = connection.getInputStream();
            // The buffer is reused, so the callback must copy the bytes before returning; only the
            // first readBytes bytes are valid.
            byte buf[] = new byte[mRecvBufferSize];
            int readBytes = -1;
            while ((readBytes = is.read(buf)) != -1) {
                totalRecvSize += readBytes;
                // 回调
                if (func.invoke(buf, readBytes, totalRecvSize == downloadSize) != Boolean.TRUE) {
                    break;
                }
            }
            // Counts bytes read so far, including the chunk whose callback asked to stop.
            return totalRecvSize;
        }
        finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 生成 HttpURLConnection 对象
     * @return HttpURLConnection 对象
     * @exception IOException
     */
    private HttpURLConnection getHttpURLConnection() throws IOException {
        // 创建连接对象
        HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
        // 不使用 jre 自身的重连
        System.setProperty("sun.net.http.retryPost", "false");
        // 设置是否从 HttpURLConnection 读入
        connection.setDoInput(true);
        // 设置连接超时
        connection.setConnectTimeout(mConnectTimeout);
        // 设置 SO 超时（READ超时）
        connection.setReadTimeout(mSoTimeout);
        // 设置是否使用缓存
        connection.setUseCaches(false);
        // 设置请求的方法为 GET
        connection.setRequestMethod("GET");
        // 设置请求属性
        if (mRequestPropertys != null && !mRequestPropertys.isEmpty()) {
            for (Map.Entry<String, String> entry : mRequestPropertys.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }
}
