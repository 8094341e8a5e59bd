/*
 * Writes a multipart/form-data body: text fields first, then each file as its own part, each part
 * opened by the boundary line, then the closing delimiter. close releases the input streams of the
 * files.
 */
package jp.jalvevik.sdk.internal.http;

import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.StreamUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

class MultipartWriter implements Closeable {

    private ArrayList<FileEntry> files;

    /**
     * 登録されたファイルの数を返します
     */
    public int getFileCount() {
        // A null list counts as zero files.
        return (files == null ? 0 : files.size());
    }

    /**
     * The caller supplies the boundary, which must match the one declared in the request's
     * Content-Type and must not occur in any value. For boundary b, one field k=v and no files,
     * the output is --b, Content-Disposition: form-data; name="k", a blank line, v, then --b--,
     * each line ending in CRLF.
     */
    public void writeTo(OutputStream out, Map<String, String> params, String boundary) throws IOException {
        if (AdLogger.isDebugEnabled()) {
            if (params != null) {
                for (String key : params.keySet()) {
                    AdLogger.verbose(true, key + " : " + params.get(key));
                }
            }
            if (files != null) {
                for (FileEntry file : files) {
                    AdLogger.verbose(true, ("UPLOAD FILE:" + file.path));
                    AdLogger.verbose(true, ("CONTENT TYPEFILE:" + file.contentType));
                }
            }
        }

        // フィールドを書き出し
        if (params != null) {
            writeFields(out, params, boundary);
        }

        // ファイルを書き出し
        if (files != null) {
            for (int i = 0; i < files.size(); ++i) {
                FileEntry file = files.get(i);
                file.writeTo(out, boundary);
            }
        }

        // 最後の境界文字列を書き出し
        out.write(("--" + boundary + "--\r\n").getBytes());
    }

    /**
     * Names are inserted unescaped, and getBytes uses the platform default charset, which is UTF-8
     * on Android.
     */
    private void writeFields(OutputStream out, Map<String, String> fields, String boundary) throws IOException {
        for (String name : fields.keySet()) {
            String value = fields.get(name);
            // 境界文字列
            out.write(("--" + boundary + "\r\n").getBytes());

            // 文字列を追加
            out.write(("Content-Disposition: form-data; name=\"" + name + "\"").getBytes());
            out.write("\r\n\r\n".getBytes());
            out.write(value.getBytes());
            out.write("\r\n".getBytes());
        }
    }

    @Override
    public void close() throws IOException {
        if (files != null) {
            for (FileEntry file : files) {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        // Failures are only logged, so one stream that fails to close does not
                        // stop the remaining streams from being closed.
                        AdLogger.info(e.getMessage());
                    }
                }
            }
        }
    }

    public static class FileEntry implements Closeable {
        String path;

        String fieldName;

        String contentType;

        InputStream stream;

        /**
         * Only the last path segment goes into filename; the content comes from stream, copied
         * after the part headers and followed by CRLF before the next boundary.
         */
        public void writeTo(OutputStream out, String boundary) throws IOException {
            File file = new File(path);
            // 境界文字列
            out.write(("--" + boundary + "\r\n").getBytes());

            // contentDisposition
            out.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"").getBytes());
            out.write(("; filename=\"" + file.getName() + "\"").getBytes());
            out.write("\r\n".getBytes());

            // contentTypeを書き込み
            out.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes());

            // ファイルの中身を書き込み
            StreamUtils.copy(stream, out);
            out.write("\r\n".getBytes());
        }

        @Override
        public void close() throws IOException {
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                // Cleared in finally, so close is not attempted again even when the first attempt
                // threw.
                stream = null;
            }
        }
    }

}
