/*
 * Drives printing over a shadowed Bluetooth link and checks the QR code helper. Each Bluetooth
 * test takes the device's socket first, then pushes bytes through DeviceCtrl, DeviceBluetooth or
 * PrinterBluetooth2. It reads back what reached the socket's output sink, or feeds its input
 * stream. Failed connections are simulated by closing the sink or the socket, and
 * ShadowBluetoothDevice.reset() brings the printer back. The QR tests compare the generated bitmap
 * with a ZXing matrix pixel by pixel. They also follow the mall-code flow, where a bound code
 * calls back with its link and an unbound one offers the link for the clipboard.
 */
package com.seldevan.mall.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.utils.QrcodeGenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

/** Bluetooth printing through DeviceCtrl and PrinterBluetooth2 (shadowed socket), the QR image and link. */
public class DeviceTest extends AppTestBase {

    /** The shadowed device hands every caller the same socket until ShadowBluetoothDevice.reset(). */
    private static BluetoothSocket socket(String addr) throws Exception {
        // Each test calls this before the code under test connects, so the test holds the very
        // socket that the device will write to and read from.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static int pending(BluetoothSocket s) {
        try {
            // Counts the bytes written to the socket that the test has not read yet. The
            // IOException is rethrown unchecked so that this can be used inside the lambdas given
            // to waitFor.
            return Shadows.shadowOf(s).getOutputStreamSink().available();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the printer has received on the socket so far. */
    private static byte[] received(BluetoothSocket s) throws Exception {
        InputStream sink = Shadows.shadowOf(s).getOutputStreamSink();
        // Reading drains the sink, so each call returns only what was written since the previous
        // call. That is why the print check below sees the three print bytes and not the earlier
        // order line.
        byte[] b = new byte[pending(s)];
        sink.read(b);
        return b;
    }

    @Test
    public void printsOnBluetoothPrinter() throws Exception {
        String addr = "00:11:22:33:44:01";
        BluetoothSocket s = socket(addr);
        // The address has a working socket, so get connects and hands back a connected device.
        DeviceBluetooth dev = DeviceCtrl.getInstance().get(addr);
        assertTrue(dev.isConn());
        assertTrue(dev.write("单号 9001\n".getBytes("GBK")));
        assertArrayEquals("单号 9001\n".getBytes("GBK"), received(s));
        // A second get for a connected address returns the cached instance instead of building a
        // new one.
        assertSame(dev, DeviceCtrl.getInstance().get(addr));

        PrinterBluetooth2 p = PrinterBluetooth2.getInstance(addr);
        // The printer becomes ready on its own and not inside getInstance, so the test polls
        // before printing.
        AppTestBase.waitFor(p::isReady);
        assertSame(p, PrinterBluetooth2.getInstance(addr));
        assertTrue(p.print(RuntimeEnvironment.getApplication(), new byte[] {0x1b, 0x40, 'A'}, 9001, true));
        assertArrayEquals(new byte[] {0x1b, 0x40, 'A'}, received(s));
    }

    @Test
    public void failedConnectionFollowsDeviceCtrlRule() throws Exception {
        String known = "00:11:22:33:44:02", fresh = "00:11:22:33:44:03";
        BluetoothSocket s = socket(known);
        DeviceBluetooth dev = DeviceCtrl.getInstance().get(known);
        // Once the output sink is closed, the device's next write fails.
        Shadows.shadowOf(s).getOutputStreamSink().close(); // the printer goes away
        assertFalse(dev.write(new byte[] {1}));
        // The failed write also clears the device's connected state.
        assertFalse(dev.isConn());
        // a known device that fails to reconnect gives null
        assertNull(DeviceCtrl.getInstance().get(known));
        // a new device that fails is returned unconnected and not kept
        DeviceBluetooth d1 = DeviceCtrl.getInstance().get(fresh);
        assertFalse(d1.isConn());
        assertNotSame(d1, DeviceCtrl.getInstance().get(fresh));
        // the known one stayed in the map: once the printer is back it is the same device again
        ShadowBluetoothDevice.reset();
        BluetoothSocket s2 = socket(known);
        assertSame(dev, DeviceCtrl.getInstance().get(known));
        assertTrue(dev.write(new byte[] {7}));
        assertArrayEquals(new byte[] {7}, received(s2));
    }

    @Test
    public void printerQueuesJobUntilReconnect() throws Exception {
        String addr = "00:11:22:33:44:04";
        // Closing the socket before the printer object exists makes its first connection fail.
        socket(addr).close(); // the printer is off
        PrinterBluetooth2 p = PrinterBluetooth2.getInstance(addr);
        // print reports false but does not drop the job, as the end of this test shows.
        assertFalse(p.print(RuntimeEnvironment.getApplication(), new byte[] {'B'}, 9002, true));
        assertFalse(PrinterBluetooth2.getInstance(addr).isReady());
        ShadowBluetoothDevice.reset(); // the printer is on again
        BluetoothSocket s = socket(addr);
        // After the reset the printer for the same address reconnects and sends the held job
        // without being asked to print again.
        PrinterBluetooth2 p2 = PrinterBluetooth2.getInstance(addr);
        // The test waits on both conditions because becoming ready and flushing the job happen one
        // after the other.
        AppTestBase.waitFor(() -> p2.isReady() && pending(s) > 0);
        assertArrayEquals(new byte[] {'B'}, received(s));
    }

    /** The handler gets just the bytes the device sent; at the end of the stream the device is closed. */
    @Test
    public void readsWhatTheDeviceSendsUntilItsStreamEnds() throws Exception {
        String addr = "00:11:22:33:44:05";
        BluetoothSocket s = socket(addr);
        DeviceBluetooth dev = DeviceCtrl.getInstance().get(addr);
        // The handler runs off the test thread while the test polls the list, hence a list that
        // tolerates concurrent access.
        List<byte[]> got = new CopyOnWriteArrayList<>();
        dev.initTinput(got::add);
        Shadows.shadowOf(s).getInputStreamFeeder().write(new byte[] {'O', 'K'});
        AppTestBase.waitFor(() -> !got.isEmpty());
        assertArrayEquals(new byte[] {'O', 'K'}, got.get(0));
        // Closing the feeder ends the device's input stream.
        Shadows.shadowOf(s).getInputStreamFeeder().close();
        AppTestBase.waitFor(() -> !dev.isConn());
        // The end of the stream produced no extra callback, so the handler saw exactly one chunk.
        assertEquals(1, got.size());
    }

    @Test
    public void qrCodeImageFromLink() throws Exception {
        QrcodeGenUtil util = QrcodeGenUtil.getIns();
        // The char and the id become the page name and the query of the link, as the expected
        // string shows.
        String link = util.getLinkBindInWx('q', "123");
        assertEquals("http://a.shop.example/a/q.htm?123", link);
        Bitmap bm = util.createQRCode(link, 200);
        // Builds a reference matrix at the same size, so the bitmap must match it module for
        // module.
        BitMatrix m = new MultiFormatWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(m.getWidth(), bm.getWidth());
        assertEquals(m.getHeight(), bm.getHeight());
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules must be opaque black, 0xff000000, and unset ones fully transparent,
                // 0, not white.
                assertEquals(m.get(x, y) ? 0xff000000 : 0, bm.getPixel(x, y));
            }
        }
        // Empty and null input both give null rather than an image.
        assertNull(util.createQRCode("", 200));
        assertNull(util.createQRCode(null, 200));
    }

    /** The mall's code bound to WeChat hands its link on; an unbound one shows the link to copy. */
    @Test
    public void qrLinkOfTheMall() {
        ActMain main = login(OWNER, PASSWD);
        String[] got = new String[1];
        // Code 'a' is bound in the server data, so the callback receives its link.
        QrcodeGenUtil.getIns().getQrcodePre(main, 'a', link -> got[0] = link);
        waitFor(() -> got[0] != null);
        assertEquals("http://a.shop.example/a/a.htm?QR801", got[0]);
        // Code 'b' is not bound, so instead of calling back the helper shows a dialog whose
        // message is a fixed notice followed by the link.
        QrcodeGenUtil.getIns().getQrcodePre(main, 'b', link -> got[0] = link);
        String link = "http://a.shop.example/a/b.htm?QR802";
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ("该二维码尚未绑定微信，链接：" + link)
                .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button copies the link. Idling the main looper lets that work finish before
        // the clipboard is read.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The callback was never called for 'b', so got still holds the link of 'a'.
        assertEquals("http://a.shop.example/a/a.htm?QR801", got[0]);
    }
}
