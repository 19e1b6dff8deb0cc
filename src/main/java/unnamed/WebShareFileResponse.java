/*
 * Streams one file as an HTTP response through NanoHTTPD, writing the status line and headers
 * itself and reporting start, progress, completion and error to a ResponseListener. send builds
 * the header block and then writes the body either chunked or with a fixed length. After the body,
 * the fixed-length path also records the file as a sent transfer in the app's transfer database.
 * It does this once per request key, tracked in the static sentFiles map that all instances share.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.database.TransferProvider;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import fi.iki.elonen.NanoHTTPD;
import com.my.file.free.function.webshare.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebShareFileResponse extends NanoHTTPD.Response {

    /**
     * Maps a request key to the file path last recorded for it; it is read and written only under
     * the class lock in sendAsFixedLength.
     */
    public static Map<String, HashMap<String, String>> sentFiles = new HashMap<String, HashMap<String, String>>();
    private ResponseListener listener;
    private String filePath;
    private long fileLength;
    /**
     * Number of bytes sent when progress was last reported; set to fileLength once the body loop
     * ends.
     */
    private long progressOffset;
    private String requestKey;
    /**
     * The headers and the chunked flag as set on this response; the library keeps its own copies
     * private.
     */
    private final Map<String, String> d = new HashMap<String, String>();
    private boolean chunkedTransfer;

    /**
     * The file is opened here, so a missing file throws FileNotFoundException before any header is
     * written. The length is read once and used for progress and the announced length.
     */
    public WebShareFileResponse(NanoHTTPD.Response.IStatus status, File file, String requestKey, ResponseListener listener) throws FileNotFoundException {
        super(status, FileUtils.getMimeType(file.getName()), new FileInputStream(file));
        filePath = file.getAbsolutePath();
        fileLength = file.length();
        this.requestKey = requestKey;
        this.listener = listener;
    }

    public interface ResponseListener {
        void onStart(WebShareFileResponse response);
        void onComplete(WebShareFileResponse response);
        void onError(WebShareFileResponse response);
        void onProgress(WebShareFileResponse response);
    }

    @Override
    public void addHeader(String name, String value) {
        super.addHeader(name, value);
        // Mirrored into d because send writes the headers from d, not from the library's own map.
        d.put(name, value);
    }

    @Override
    public void setChunkedTransfer(boolean chunkedTransfer) {
        super.setChunkedTransfer(chunkedTransfer);
        this.chunkedTransfer = chunkedTransfer;
    }

    @Override
    protected void send(OutputStream outputStream) {
        String mime = getMimeType();
        NanoHTTPD.Response.IStatus a_4 = getStatus();
        NanoHTTPD.Method e = getRequestMethod();
        InputStream c_3 = getData();
        SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Start is reported before the status check, so listeners see onStart even when the send
        // then fails.
        notifyStart();
        try {
            // A null status throws an Error, which the catch for Exception below does not handle,
            // so it leaves send and onError is not called.
            if (a_4 == null) {
                throw new Error("sendResponse(): Status can't be null.");
            }

            PrintWriter pw = new PrintWriter(outputStream);
            StringBuilder builder = new StringBuilder();
            builder.append("HTTP/1.1 ").append(a_4.getDescription()).append(" \r\n");
            pw.print(builder.toString());

            if (mime != null) {
                pw.print("Content-Type: " + mime + "\r\n");
            }

            // d is final and never null, so only the Date check matters; a Date header set by the
            // caller is kept and no second one is written.
            if (d == null || d.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }

            if (d != null) {
                // These are put into d, so they replace any caller values under the same names,
                // and HashMap order decides where each header line appears.
                d.put("Accept-Ranges", "bytes");
                d.put("Access-Control-Allow-Origin", "*");
                d.put("Access-Control-Allow-Methods", "GET");
                d.put("Access-Control-Allow-Credentials", "true");
                for (String key : d.keySet()) {
                    pw.print(key + ": " + d.get(key) + "\r\n");
                }
            }

            sendConnectionHeaderIfNotAlreadyPresent(pw, d);

            // The header block is ended and the writer is flushed before raw bytes go to
            // outputStream. This keeps the headers ahead of the body. With no stream, pending is
            // zero. The file's length is a long, so files over 2 GB are announced and sent whole.
            if (NanoHTTPD.Method.HEAD == e || !chunkedTransfer) {
                long pending = c_3 != null ? fileLength : 0;
                // A Content-Length set by the caller is sent unchanged, while the body still
                // writes up to fileLength bytes.
                if (d.get("Content-Length") == null) {
                    pw.print("Content-Length: " + pending + "\r\n");
                }
                pw.print("\r\n");
                pw.flush();
                sendAsFixedLength(outputStream, pending);
            } else {
                sendAsChunked(outputStream, pw);
            }

            outputStream.flush();
            if (c_3 != null) {
                c_3.close();
            }
        } catch (Exception ioe) {
            // Couldn't write? No can do.
            ioe.printStackTrace();
            // Any exception from writing or closing ends up here and is reported to listeners
            // through onError.
            notifyError();
        }
    }

    /**
     * Chunked form of the body, used only when chunked transfer was set on this response.
     */
    private void sendAsChunked(OutputStream outputStream, PrintWriter pw) throws IOException {
        pw.print("Transfer-Encoding: chunked\r\n\r\n");
        pw.flush();
        // Each chunk holds at most 16 KB, and its size line is written in hex, so a full read of
        // 16384 bytes writes "4000" before the data.
        byte[] buffer = new byte[16 * 1024];
        int read;
        // Stops when read returns 0 or -1; this path reports no progress and no completion.
        while ((read = getData().read(buffer)) > 0) {
            outputStream.write(String.format("%x\r\n", read).getBytes("UTF-8"));
            outputStream.write(buffer, 0, read);
            outputStream.write("\r\n".getBytes("UTF-8"));
        }
        outputStream.write("0\r\n\r\n".getBytes("UTF-8"));
    }

    protected void sendAsFixedLength(OutputStream out, long pending) throws IOException {
        InputStream c_3 = getData();
        // HEAD requests and responses without a stream send no body and return before progress,
        // completion or the database record.
        if (NanoHTTPD.Method.HEAD == getRequestMethod() || c_3 == null) {
            return;
        }
        byte[] BUFFER = new byte[16 * 1024];
        while (pending > 0) {
            // Reads at most the number of bytes still owed, so no more than pending bytes are
            // written even if the file has grown.
            int read = c_3.read(BUFFER, 0, ((pending > BUFFER.length) ? BUFFER.length : (int) pending));
            // A stream that ends short stops the loop early; completion and the database record
            // still follow.
            if (read <= 0) {
                break;
            }
            out.write(BUFFER, 0, read);
            pending -= read;
            // Progress fires once more than a twentieth of the file has gone out since the last
            // report. For a 1,000,000-byte file, four 16 KB reads send 65,536 bytes, and 65,536 ×
            // 20 = 1,310,720 > 1,000,000, so it reports and sets progressOffset to 65,536.
            long progress = (fileLength - progressOffset - pending) * 20;
            if (progress > fileLength) {
                progressOffset = fileLength - pending;
                notifyProgress();
            }
        }
        progressOffset = fileLength;
        notifyComplete();
        // The class lock makes the check of sentFiles and the insert a single step for responses
        // served on different threads.
        synchronized (WebShareFileResponse.class) {
        // A record is written unless this path is already stored for the key. Each key keeps only
        // its latest path, so sending A, then B, then A again under one key records A twice.
        if (sentFiles.get(requestKey) == null ||
                !TextUtils.equals(sentFiles.get(requestKey).get(filePath), filePath)) {
            TransferFile wf = new TransferFile();
            wf.packet_id = System.currentTimeMillis();
            wf.name = "";
            // The name and type come first from a pending transfer for this path, then from the
            // stored file record, and last from the path itself.
            TransferFile pendingFile = TransferFileManager.getInstance().pendingFiles.get(filePath);
            if (pendingFile != null) {
                wf.name = pendingFile.name;
                wf.fileType = pendingFile.fileType;
            } else {
                TransferFile fDb = TransferFileManager.getInstance().getFile(filePath);
                if (fDb != null) {
                    wf.name = fDb.name;
                    wf.fileType = fDb.fileType;
                } else {
                    wf.name = FileUtils.getFileName(filePath);
                    wf.fileType = FileUtils.getFileType(wf.name);
                }
            }
            wf.srcPath = filePath;
            wf.path = filePath;
            wf.size = new File(filePath).length();

            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                long sessionId = System.currentTimeMillis();
                TransferMsg session = new TransferMsg();
                session.packetNo = sessionId;
                session.receiverName = TheApplication.getInstance().getString(R.string.web_share);
                session.status = 201;
                session.macAddress = "";
                ops.add(TransferDbHelper.buildSendFileOp(session, wf, sessionId));
                TheApplication.getInstance().getContentResolver().applyBatch(TransferProvider.AUTHORITY, ops);
                // sentFiles is updated only after applyBatch succeeds, so a failed insert is tried
                // again the next time a send reaches this point.
                HashMap<String, String> cache = new HashMap<String, String>();
                cache.put(filePath, filePath);
                sentFiles.put(requestKey, cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }

    /**
     * The notify methods call the listener on whatever thread runs send, and do nothing when no
     * listener was given.
     */
    protected void notifyStart() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    protected void notifyProgress() {
        if (listener != null) {
            listener.onProgress(this);
        }
    }

    protected void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    protected void notifyError() {
        if (listener != null) {
            listener.onError(this);
        }
    }

}
