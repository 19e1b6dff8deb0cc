package com.my.file.free.function.webshare;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.MediaTestSupport;
import com.my.file.free.function.transfer.activity.InviteFriendActivity;
import com.my.file.free.function.transfer.activity.OwnAppShareActivityNew;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import unnamed.TransferSession;

/**
 * The web share from its screens: InviteFriendActivity opens OwnAppShareActivityNew, which
 * shares the chosen files through MyFileShareService; a browser on this machine then lists,
 * downloads, reads ranges and uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShareJobsTest {

    private Application app;
    private File doc;
    private File picture;
    private File image;
    /**
     * Kept so tearDown can destroy it; a test that destroys the service itself sets it to null.
     */
    private ServiceController<MyFileShareService> service;
    private ActivityController<OwnAppShareActivityNew> share;
    /**
     * The address shown on the share screen, read in startSharing.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        resetTransferState();
        app = RuntimeEnvironment.getApplication();
        // The share is expected to show the first of these addresses, as the first test checks.
        useAddresses("127.0.0.1", "127.0.0.2", "02-00-00-00-00-01");
        File dir = app.getExternalFilesDir("shared");
        doc = writeFile(new File(dir, "notes.txt"), 5000, 1);
        picture = writeFile(new File(dir, "photo.jpg"), 3000, 2);
        image = new File(dir, "disk.img");
        // A sparse file of (1L << 31) + 1000 = 2147484648 bytes, past the int range, to check that
        // its length is announced in full without writing that much data.
        try (java.io.RandomAccessFile sparse = new java.io.RandomAccessFile(image, "rw")) {
            sparse.setLength((1L << 31) + 1000);
        }
        for (File f : new File[]{doc, picture, image}) {
            TransferFile file = new TransferFile();
            file.path = f.getAbsolutePath();
            file.name = f.getName();
            file.fileType = f == picture ? 1 : 7;
            // Only files registered here are shared; a file left out is refused with 404.
            TransferFileManager.getInstance().putFile(file.path, file);
        }
        startSharing();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        resetTransferState();
    }

    /** The invite screen opens the share screen, which waits for the hotspot and starts the service. */
    private void startSharing() throws Exception {
        // The invite screen is opened as from the transfer tab; clicking its web share row must
        // start OwnAppShareActivityNew.
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                fromTransferTab(R.id.tv_tips)).setup().get();
        invite.findViewById(R.id.layout_web_share).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        assertEquals(OwnAppShareActivityNew.class.getName(), next.getComponent().getClassName());

        share = Robolectric.buildActivity(OwnAppShareActivityNew.class, next).setup();
        final TextView url = share.get().findViewById(R.id.tv_net_address);
        // Waits up to 10 s for the address text to read as an http URL.
        waitFor("the share address", 10000, () -> url.getText().toString().startsWith("http://"));
        base = url.getText().toString();
        Intent started = shadowOf(app).getNextStartedService();
        // The service request must carry type 2.
        assertEquals(2, started.getIntExtra("type", -1));
        // Robolectric only records started services, so the service is built from that intent and
        // given a start command here.
        service = Robolectric.buildService(MyFileShareService.class, started).create().startCommand(0, 1);
        // Ready means the manager reports running and the root page answers 200.
        waitFor("the server", 10000, () -> ShareServerManager.getInstance().running && get("/").code == 200);
    }

    @Test
    public void sharingShowsThisMachinesAddressServesThePageAndStopsWhenLeft() throws Exception {
        assertEquals("http://127.0.0.1:8888", base);
        Reply page = get("/");
        assertTrue(page.text().contains("action=list"));

        // Leaving the share screen must request a stop; the test then destroys the service itself.
        share.get().onBackPressed();
        waitFor("the stop request", 5000, () -> shadowOf(app).getNextStoppedService() != null);
        service.destroy();
        service = null;
        // Only a connection error ends this wait: any reply, even an error status, comes back from
        // get and keeps it going.
        waitFor("the server to stop", 10000, () -> {
            try {
                get("/");
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
    }

    @Test
    public void listDownloadAndRangesServeTheSharedFilesAndRecordTheDownload() throws Exception {
        // The list reply is JSON with code 0 and data as groups whose items carry paths; all paths
        // are gathered before the two small files are looked for.
        JSONObject list = new JSONObject(get("/?action=list").text());
        assertEquals(0, list.getInt("code"));
        JSONArray groups = list.getJSONArray("data");
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                paths.append(items.getJSONObject(j).getString("path")).append('\n');
            }
        }
        assertTrue(paths.toString().contains(doc.getAbsolutePath()));
        assertTrue(paths.toString().contains(picture.getAbsolutePath()));

        Reply download = get("/?action=download&path=" + enc(doc.getAbsolutePath()));
        assertEquals(200, download.code);
        assertArrayEquals(read(doc), download.body);
        // A finished download must appear in the records as the line checked here within 5 s.
        waitFor("the download record", 5000, () -> records(app.getContentResolver()).contains("notes.txt:1:201"));
        HttpURLConnection whole = (HttpURLConnection) new URL(base + "/?action=download&path="
                + enc(image.getAbsolutePath())).openConnection();
        // HEAD fetches only the headers, so the 2 GB file is not streamed.
        whole.setRequestMethod("HEAD");
        // getHeaderFieldLong reads the length as a long, since 2147484648 does not fit an int.
        assertEquals("a file over 2 GB is announced whole", image.length(), whole.getHeaderFieldLong("Content-Length", -1));
        whole.disconnect();

        Reply range = get("/?action=media&path=" + enc(doc.getAbsolutePath()), "Range", "bytes=100-199");
        assertEquals(206, range.code);
        assertArrayEquals(Arrays.copyOfRange(read(doc), 100, 200), range.body);
        // A range ending past the file is cut at the last byte: 100-99999999 on 5000 bytes yields
        // bytes 100-4999, 4900 bytes.
        Reply pastEnd = get("/?action=media&path=" + enc(doc.getAbsolutePath()), "Range", "bytes=100-99999999");
        assertEquals(206, pastEnd.code);
        assertEquals("bytes 100-4999/5000", pastEnd.contentRange);
        assertArrayEquals(Arrays.copyOfRange(read(doc), 100, 5000), pastEnd.body);
        // A start of 5000 equals the length, so no byte is in range and the answer is 416.
        Reply beyond = get("/?action=media&path=" + enc(doc.getAbsolutePath()), "Range", "bytes=5000-");
        assertEquals(416, beyond.code);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSharedPictureIsServedAsAPicture() throws Exception {
        // NATIVE graphics mode lets BitmapFactory decode real pixels; the picture is first
        // rewritten as a real JPEG, and the thumbnail must come back 300 wide.
        MediaTestSupport.jpeg(picture, 40);
        Reply thumb = get("/?action=image&path=" + enc(picture.getAbsolutePath()));
        assertEquals(200, thumb.code);
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb.body, 0, thumb.body.length);
        assertEquals(300, bitmap.getWidth());
    }

    @Test
    public void aPathThatIsNotSharedIsRefused() throws Exception {
        // A real file outside the shared set, in the app's private files; the reply must be 404
        // and its body must not be the file's bytes.
        File secret = writeFile(new File(app.getFilesDir(), "secret.bin"), 100, 3);
        Reply reply = get("/?action=download&path=" + enc(secret.getAbsolutePath()));
        assertEquals(404, reply.code);
        assertFalse(Arrays.equals(read(secret), reply.body));
    }

    @Test
    public void anUploadIsSavedUnderTheUploadFolderRecordedAndAnnounced() throws Exception {
        byte[] data = new byte[4096];
        // A fixed seed gives the same upload bytes on every run.
        new java.util.Random(4).nextBytes(data);
        Reply reply = upload("/?action=upload", "hello.bin", data);
        JSONObject result = new JSONObject(reply.text());
        assertEquals(0, result.getInt("code"));
        // The reply names the saved file, which must sit in an upload folder under the session's
        // save path and hold the sent bytes.
        File saved = new File(result.getString("upload_result"));
        assertEquals(new File(TransferSession.getInstance().getSavePath(), "upload"), saved.getParentFile());
        assertArrayEquals(data, read(saved));
        waitFor("the upload record", 5000, () -> records(app.getContentResolver()).contains("hello.bin:0:200"));
        // A successful upload must also send the upload_success broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.my.file.transfer.upload_success".equals(i.getAction())));
    }

    @Test
    public void uploadsSwitchedOffAndUnknownActionsAnswerCodeTwo() throws Exception {
        // An unknown action answers JSON with code 2.
        assertEquals(2, new JSONObject(get("/?action=nothing").text()).getInt("code"));
        // commit stores the switch before the upload request goes out, so the refusal is seen on
        // this request.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.my.file.transfer.setting_upload_permission", false).commit();
        Reply reply = upload("/?action=upload", "refused.bin", new byte[10]);
        assertEquals(2, new JSONObject(reply.text()).getInt("code"));
        assertFalse(new File(TransferSession.getInstance().getSavePath(), "upload/refused.bin").exists());
    }

    // ------------------------------------------------------------------ HTTP client

    static class Reply {
        int code;
        byte[] body;
        /**
         * Null when the response has no Content-Range header.
         */
        String contentRange;

        String text() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private Reply get(String path, String... header) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888" + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        if (header.length == 2) {
            c.setRequestProperty(header[0], header[1]);
        }
        return finish(c);
    }

    private Reply upload(String path, String name, byte[] data) throws IOException {
        String boundary = "----transfertest";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One form part named file carrying the given filename and the raw bytes, followed by the
        // closing boundary with its trailing dashes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        // Fixed-length streaming sends the exact body size as Content-Length instead of chunking.
        c.setFixedLengthStreamingMode(body.size());
        OutputStream out = c.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        return finish(c);
    }

    private Reply finish(HttpURLConnection c) throws IOException {
        Reply reply = new Reply();
        reply.code = c.getResponseCode();
        reply.contentRange = c.getHeaderField("Content-Range");
        // getInputStream throws for status 400 and up, so error replies are read from
        // getErrorStream, which can be null when there is no body; the body is then empty.
        InputStream in = reply.code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            int n;
            // The loop ends at end of stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        reply.body = out.toByteArray();
        c.disconnect();
        return reply;
    }
}
