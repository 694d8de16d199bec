/*
 * Checks that StandInServer answers a URL with the file kept under its data folder at host, path
 * and query. It writes the file, starts the server, makes one blocking request, stops the server,
 * then compares the body.
 */
package emoji.keyboard.standin;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void appClientReadsDataFileByExampleHostPathAndQuery() throws Exception {
        // The query, with its question mark, is part of the file name.
        File hash = new File(data.getRoot(), "www.theme-feed.example/online_themes/themes.php?hash=true");
        // Files.write makes no missing folders, so these come first.
        hash.getParentFile().mkdirs();
        Files.write(hash.toPath(), "5f2a".getBytes(StandardCharsets.UTF_8));
        HttpServer server = StandInServer.serve(data.getRoot(), 0);
        // Set from the handler; SyncHttpClient runs it before get returns.
        final String[] answer = new String[1];
        try {
            new SyncHttpClient().get("http://www.theme-feed.example:" + server.getAddress().getPort()
                    + "/online_themes/themes.php?hash=true",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            answer[0] = new String(responseBody, StandardCharsets.UTF_8);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failure shows its status and cause in the assertion message.
                            answer[0] = "failed: " + statusCode + " " + error;
                        }
                    });
        } finally {
            // In finally, so a throwing request still frees the port.
            server.stop(0);
        }
        assertEquals("5f2a", answer[0]);
    }
}
