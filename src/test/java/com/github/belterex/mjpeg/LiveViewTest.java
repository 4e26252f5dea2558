/*
 * Plays cameras from a local CameraServer through FullScreenActivity, CameraStream,
 * CameraThumbnail and MjpegInputStream under Robolectric. Each test stores a camera that points at
 * the server's port through TestSupport and shows it with show. It then waits with
 * TestSupport.idleUntil for a frame, a view state or a server position, since these arrive only
 * after the calls return. The server and the last activity controller are kept in fields so that
 * stop can end both after each test, whatever it asserted. Tests that show a second camera pause
 * the first one themselves. The last test feeds MjpegInputStream bytes directly, with no server.
 */
package com.github.belterex.mjpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.dalderel.plugs.R;
import com.dalderel.plugs.TestSupport;
import com.dalderel.plugs.activity.FullScreenActivity;
import com.dalderel.plugs.helper.CameraThumbnail;
import com.dalderel.plugs.helper.Database;
import com.github.belterex.mjpeg.Model.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import camera.CameraServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that starts a server, so that stop can end it.
     */
    private CameraServer server;
    /**
     * Controller of the activity shown most recently; each show call replaces it.
     */
    private ActivityController<FullScreenActivity> controller;

    /**
     * Pauses the last shown activity before stopping the server; either field stays null in a test
     * that never sets it.
     */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause();
        }
        if (server != null) {
            server.stop();
        }
    }

    private FullScreenActivity show(Camera camera) {
        // The activity gets only the stored camera's id, under "id".
        Intent intent = new Intent(app, FullScreenActivity.class).putExtra("id", camera.getId());
        controller = Robolectric.buildActivity(FullScreenActivity.class, intent).setup();
        return controller.get();
    }

    private static MjpegSurfaceView surface(FullScreenActivity activity) {
        return activity.findViewById(R.id.camera_surfaceView);
    }

    /**
     * Takes a snapshot with a null view, then checks the toast and an insert into MediaStore's
     * external images under a display name starting with plugs_snapshot. The last insert is read
     * because the resolver keeps every insert made so far.
     */
    private void assertSnapshotSaved(FullScreenActivity activity) {
        activity.takeShot(null);
        assertEquals("A snapshot has been saved to your gallery", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getUri());
        assertTrue(last.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("plugs_snapshot"));
    }

    @Test
    public void liveMjpegFramesReachTheSurfaceAndTheSnapshotSavesOne() throws Exception {
        // Port 0 lets the server take a free port; its credentials match the camera's below.
        server = new CameraServer(0, "admin", "secret").start();
        FullScreenActivity activity = show(TestSupport.addCamera(app, "Live", server.getPort(), "DCS 930", "admin", "secret", -1));
        TestSupport.idleUntil(() -> surface(activity).getFrame() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // 320 is the width of every picture the server draws.
        assertEquals(320, surface(activity).getFrame().getWidth());
        Bitmap first = surface(activity).getFrame();
        // Waits for a different Bitmap object, showing that frames keep arriving instead of a
        // single one being drawn.
        TestSupport.idleUntil(() -> surface(activity).getFrame() != first);
        assertSnapshotSaved(activity);
    }

    @Test
    public void anIOExceptionFallsBackToStillJpegsWithItsOwnCredentialsAndTheSnapshotSavesOne() throws Exception {
        // The password holds a space, so it must reach the server intact for any frame to arrive.
        server = new CameraServer(0, "admin", "pass word").start();
        Camera camera = TestSupport.addCamera(app, "Still", server.getPort(), "DCS 930", "admin", "pass word", -1);
        // Points the still path at /image/jpeg.cgi, which the server serves, and the video path at
        // one it answers with 404, so only the still fallback can show a picture.
        Database.editCamera("admin", "pass word", camera.getId(), "Still", "127.0.0.1", String.valueOf(server.getPort()),
                "/image/jpeg.cgi", "/not/served.mjpg", "DCS 930", -1, app);
        FullScreenActivity activity = show(camera);
        TestSupport.idleUntil(() -> surface(activity).getFrame() != null);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertSnapshotSaved(activity);
        // Paused here because show is about to replace the controller that stop would pause.
        controller.pause();

        // another camera, entered without credentials, is not answered with this one's
        CameraServer other = new CameraServer(0, "admin", "pass word").start();
        // stop only knows the server field, so this second server is stopped in finally even if
        // the wait fails.
        try {
            FullScreenActivity noLogin = show(TestSupport.addCamera(app, "No login", other.getPort(), "DCS 930", "", "", -1));
            TestSupport.idleUntil(() -> noLogin.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
            assertNull(surface(noLogin).getFrame());
        } finally {
            other.stop();
        }
    }

    @Test
    public void stillAnswersThatAreNoImageShowRetryBeforeTheRoundTimesOut() throws Exception {
        // Robolectric otherwise turns any bytes into a bitmap; with this set to false, the text
        // answers below fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server = new CameraServer(0, null, null).start();
        Camera camera = TestSupport.addCamera(app, "Text", server.getPort(), "DCS 930", "", "", -1);
        // The still path hits the server's pan/tilt command, which answers plain "ok". With posX
        // and posY missing, its number helper gives 0, so the position does not move.
        Database.editCamera("", "", camera.getId(), "Text", "127.0.0.1", String.valueOf(server.getPort()),
                "/cgi/ptdc.cgi?command=set_relative_pos", "/not/served.mjpg", "DCS 930", -1, app);
        FullScreenActivity activity = show(camera);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
    }

    @Test
    public void playingRightAfterAPauseLeavesOnePoller() throws Exception {
        server = new CameraServer(0, null, null).start();
        Camera camera = TestSupport.addCamera(app, "Again", server.getPort(), "DCS 930", "", "", -1);
        CameraStream stream = new CameraStream(camera, View.inflate(app, R.layout.activity_camera_screen, null));
        CameraThumbnail thumbnail = new CameraThumbnail(Robolectric.setupActivity(Activity.class), camera);
        // Each is played, paused and played again at once, and the wait below expects exactly one
        // poller of each class to remain.
        stream.play();
        stream.pause();
        stream.play();
        thumbnail.play();
        thumbnail.pause();
        thumbnail.play();
        try {
            TestSupport.idleUntil(() -> TestSupport.pollers(CameraStream.class) == 1 && TestSupport.pollers(CameraThumbnail.class) == 1);
        } finally {
            // Pausing both in finally keeps their pollers from outliving the test.
            stream.pause();
            thumbnail.pause();
        }
    }

    @Test
    public void theFallbackShowsRetryAfterFailuresAndRetriesWhenTapped() throws Exception {
        server = new CameraServer(0, null, null).start();
        // Starting and stopping a server yields a port that nothing answers on, kept so it can be
        // restarted later.
        int port = server.getPort();
        server.stop();
        FullScreenActivity activity = show(TestSupport.addCamera(app, "Gone", port, "DCS 930", "", "", -1));
        View retry = activity.findViewById(R.id.refresh);
        TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        // Once retry shows, the loading view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The tap comes once the failed poller has ended and its last reports are handled, as a
        // user's would.
        TestSupport.idleUntilPollersEnd(CameraStream.class);

        // Restarted on the same port, since that is the one the camera stored.
        server = new CameraServer(port, null, null).start();
        retry.performClick();
        // The tap hides retry at once, before any new frame comes.
        assertEquals(View.GONE, retry.getVisibility());
        TestSupport.idleUntil(() -> surface(activity).getFrame() != null);
    }

    @Test
    public void panelOpensForMoveModelsAndArrowsMoveTheCamera() throws Exception {
        server = new CameraServer(0, "admin", "pass word").start();
        FullScreenActivity activity = show(TestSupport.addCamera(app, "Pan", server.getPort(), "DCS 5020", "admin", "pass word", -1));
        View panel = activity.findViewById(R.id.controlLayout);
        // toggleControls takes a null view here; the first call opens the panel for DCS 5020 and
        // the second closes it.
        activity.toggleControls(null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.right).performClick();
        // Moves reach the server over HTTP, so the test waits for its position: right makes x 5,
        // then up makes y 5.
        TestSupport.idleUntil(() -> server.getPosition()[0] == 5);
        activity.findViewById(R.id.up).performClick();
        TestSupport.idleUntil(() -> server.getPosition()[1] == 5);
        activity.toggleControls(null);
        assertEquals(View.GONE, panel.getVisibility());
        controller.pause();

        // The same server keeps the position {5, 5}. Down and left on the DCS 2103/2130 camera
        // each take 5 off, bringing it back to {0, 0}.
        activity = show(TestSupport.addCamera(app, "Preset", server.getPort(), "DCS 2103/2130", "admin", "pass word", -1));
        activity.findViewById(R.id.down).performClick();
        TestSupport.idleUntil(() -> server.getPosition()[1] == 0);
        activity.findViewById(R.id.left).performClick();
        TestSupport.idleUntil(() -> server.getPosition()[0] == 0);
    }

    @Test
    public void unsupportedModelOrRefusedMoveGivesItsToast() throws Exception {
        server = new CameraServer(0, "admin", "secret").start();
        // For DCS 930, toggling only toasts and the panel stays hidden.
        FullScreenActivity activity = show(TestSupport.addCamera(app, "Fixed", server.getPort(), "DCS 930", "admin", "secret", -1));
        activity.toggleControls(null);
        assertEquals("Sorry controlling is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.controlLayout).getVisibility());
        controller.pause();

        // With the wrong password, the server answers the move with 401, and the app toasts its
        // invalid credentials message.
        activity = show(TestSupport.addCamera(app, "Locked", server.getPort(), "DCS 5020", "admin", "wrong", -1));
        String refused = app.getString(R.string.msg_err_invalid_username_or_password);
        // The up button is clicked without opening the panel first.
        activity.findViewById(R.id.up).performClick();
        TestSupport.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused move leaves the position at {0, 0}.
        assertArrayEquals(new int[]{0, 0}, server.getPosition());
    }

    @Test
    public void framesAreCutByContentLengthOrByTheJpegEndMarker() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64x48 JPEG made with ImageIO, so the decoded sizes can be checked.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] frame = jpeg.toByteArray();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first part carries its length in a lower-case content-length header. The second
        // carries none, so it can only be cut at the JPEG end marker. A closing boundary follows
        // both.
        stream.write(("--b\r\nContent-Type: image/jpeg\r\ncontent-length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        stream.write(frame);
        stream.write("\r\n--b\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        stream.write(frame);
        stream.write("\r\n--b\r\n".getBytes(StandardCharsets.US_ASCII));

        MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(stream.toByteArray()));
        assertEquals(64, in.readMjpegFrame().getWidth());
        assertEquals(48, in.readMjpegFrame().getHeight());
        // A third read finds only the closing boundary and then the end of the bytes, so it must
        // end with EOFException.
        try {
            in.readMjpegFrame();
            fail("read past the last frame");
        } catch (EOFException expected) {
            // the stream ended
        }
    }
}
