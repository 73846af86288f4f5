/*
 * Exercises identity verification in RPChangeActivity, and the payment refusal in
 * RPRedPacketActivity that leads to it, against the StandIn backend. openWallet builds the wallet
 * and waits for its verify-identity row. uploadBothPhotos then picks a camera photo and an album
 * photo through the popup that choose taps, answers each picker through Robolectric's
 * started-for-result Intents, and submits. Every tap goes through tap, which first lets 600 ms of
 * main-Looper time pass so the screen's fast-click guard accepts it. Dialogs are found by tag
 * through dialog, which waits for them. MediaScanner is registered under the media authority
 * before any photo is picked, because the camera and album paths consult it.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The wallet's verify-identity row: a user whose card was bound by a recharge uploads the ID
 * photos; a user verified by the bind flow sees the real-name information. A payment that the
 * backend refuses for want of the ID photos leads to their upload.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyIdTest {

    /**
     * The pay password set through reset-paypwd and typed into the pay dialog.
     */
    private static final String PAY_PWD = "135790";

    @Test
    public void uploadingBothPhotosSetsTheStatusToVerifying() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        String token = StandIn.token(user);
        // A recharge binds a card without verifying the user, so the row offers the photo upload.
        StandIn.recharge(token, "10.00");
        RPChangeActivity activity = openWallet(user);
        TextView status = activity.findViewById(R.id.tv_verify_identity);
        tap(activity.findViewById(R.id.layout_verify_identity));
        uploadBothPhotos(activity);

        // With both photos submitted, the row reads as under review and no longer takes taps.
        assertEquals(activity.getString(R.string.verify_going), status.getText().toString());
        assertFalse(activity.findViewById(R.id.layout_verify_identity).isClickable());
        // Checked at the backend too, through the money endpoint, not only on screen.
        JSONObject money = StandIn.get(token, "/api/hongbao/payment/money").getJSONObject("data");
        assertEquals(3, money.getInt("CertificationStatus"));
    }

    @Test
    public void anAlbumPictureTheDeviceCannotFindIsSaidSo() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        StandIn.recharge(StandIn.token(user), "10.00");
        RPChangeActivity activity = openWallet(user);
        tap(activity.findViewById(R.id.layout_verify_identity));
        // Registered here because this test does not go through uploadBothPhotos, which does it
        // otherwise.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        tap(activity.findViewById(R.id.iv_vi_behind_picture));
        choose(R.id.tv_choose_album);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // A content Uri, unlike the file Uri the upload path hands back; MediaScanner.query
        // answers an empty cursor for it, so the picture is not found.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7")));
        assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
        // With no back photo taken, submit stays disabled.
        assertFalse(activity.findViewById(R.id.btn_submit_review).isEnabled());
    }

    @Test
    public void aPacketPastTheUnverifiedAllowanceAsksForThePhotosAndGoesThroughOnceTheyAreUploaded() throws Exception {
        String user = Host.newUser();
        Host.login(user);
        String token = StandIn.token(user);
        // 1008.50 covers both packets: 999 first, then 9.50, which together pass the 1000.00
        // allowance for unverified users.
        StandIn.recharge(token, "1008.50");
        // Sets PAY_PWD with the StandIn SMS code.
        assertEquals("0000", StandIn.post(token, "/api/hongbao/payment/reset-paypwd",
                "Captcha", StandIn.SMS_CODE, "PayPwd", PAY_PWD).optString("code"));
        // Five shares totalling 999 go through, leaving 1008.50 − 999 = 9.50.
        RPRedPacketActivity first = send(user, "5", "999");
        // Typing the whole password submits the payment; the screen finishes once it is paid.
        password(first).setText(PAY_PWD);
        Host.waitFor(first::isFinishing);

        // 9.50 more would bring the total paid to 1008.50, past 1000.00, so the backend refuses
        // and a tips dialog offers the upload.
        RPRedPacketActivity second = send(user, "1", "9.5");
        password(second).setText(PAY_PWD);
        View tip = dialog(second, "tipsDialog").getView();
        assertEquals("未实名认证用户累计支付不能超过1000.00元，请上传身份证照片",
                ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        TextView upload = tip.findViewById(R.id.btn_ok);
        assertEquals("去上传", upload.getText().toString());
        // The refused payment took nothing from the balance.
        assertEquals("9.50", balance(token));

        tap(upload);
        // The upload button starts the wallet with its verify-identity screen already shown.
        Intent verify = shadowOf(second).getNextStartedActivity();
        assertEquals(RPChangeActivity.class.getName(), verify.getComponent().getClassName());
        RPChangeActivity change = Robolectric.buildActivity(RPChangeActivity.class, verify).setup().get();
        assertTrue(change.getSupportFragmentManager().findFragmentByTag("tag_verify_identity").isVisible());
        uploadBothPhotos(change);

        // The second screen's pay dialog is still up, so typing the password again retries the
        // same packet, now paid: 9.50 − 9.50 = 0.00.
        password(second).setText(PAY_PWD);
        Host.waitFor(second::isFinishing);
        assertEquals("0.00", balance(token));
    }

    @Test
    public void aVerifiedUserSeesTheRealNameInformation() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        String token = StandIn.token(user);
        // bindCard verifies the user, so the row reads as verified and opens the real-name details
        // instead of the upload.
        StandIn.bindCard(token);
        RPChangeActivity activity = openWallet(user);
        TextView status = activity.findViewById(R.id.tv_verify_identity);
        assertEquals(activity.getString(R.string.yes_verify), status.getText().toString());
        tap(activity.findViewById(R.id.layout_verify_identity));
        TextView name = activity.findViewById(R.id.tv_vi_real_name);
        // The name arrives with a later answer, hence the wait before reading both fields.
        Host.waitFor(() -> name.getText().length() > 0);
        assertEquals("王小明", name.getText().toString());
        assertEquals("11010119900307803X", ((TextView) activity.findViewById(R.id.tv_vi_id_card)).getText().toString());
    }

    /** The wallet of this user, once its verify-identity row is shown. */
    private static RPChangeActivity openWallet(String user) {
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        RPChangeActivity activity = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        View row = activity.findViewById(R.id.layout_verify_identity);
        // Waits for the row to be both visible and clickable, since the tests tap it right away.
        Host.waitFor(() -> row.getVisibility() == View.VISIBLE && row.hasOnClickListeners());
        return activity;
    }

    /** Picks the front photo with the camera and the back one from the album, then submits both. */
    private static void uploadBothPhotos(RPChangeActivity activity) throws Exception {
        // The camera choice is made with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // front: the camera writes the photo to the file the Intent names
        tap(activity.findViewById(R.id.iv_vi_front_picture));
        choose(R.id.tv_choose_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera Intent names its output file through EXTRA_OUTPUT; writing a JPEG there plays
        // the camera's part.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), Color.BLUE);
        // No result data is passed, because the photo is already in the named file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // back: the album hands back the picked picture's file
        tap(activity.findViewById(R.id.iv_vi_behind_picture));
        choose(R.id.tv_choose_album);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album answers with a file Uri here, unlike the content Uri that MediaScanner cannot
        // resolve.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "back.jpg");
        writePhoto(picked, Color.GREEN);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        View submit = activity.findViewById(R.id.btn_submit_review);
        // With both photos in, submit becomes enabled.
        assertTrue(submit.isEnabled());
        tap(submit);
        // Submitting asks for confirmation in HintMessageDialog; its ok button is in the dialog's
        // window, so it is reached through getDialog().
        dialog(activity, "HintMessageDialog").getDialog().findViewById(R.id.btn_ok).performClick();
        // Lets the upload's answer reach the status row before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GroupPacketTest's send screen with this count and amount typed, once its pay-password dialog is up. */
    private static RPRedPacketActivity send(String user, String count, String amount) {
        // GroupPacketTest.open opens the send screen for this user.
        RPRedPacketActivity activity = GroupPacketTest.open(user);
        ((TextView) activity.findViewById(R.id.et_money_count)).setText(count);
        ((TextView) activity.findViewById(R.id.et_money_amount)).setText(amount);
        tap(activity.findViewById(R.id.btn_group_put_money));
        // Waits until the pay-password dialog is shown, so callers can type into it.
        dialog(activity, "pwdPayDialog");
        return activity;
    }

    private static TextView password(FragmentActivity activity) {
        return dialog(activity, "pwdPayDialog").getView().findViewById(R.id.rp_grid_pwd_input);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Looked up again once waitFor has seen it; the cast holds for the dialog tags used here.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String balance(String token) {
        // The opt calls give an empty string instead of throwing if data or Balance is missing, so
        // a bad answer fails the equality check.
        return StandIn.get(token, "/api/hongbao/payment/money").optJSONObject("data").optString("Balance");
    }

    /** A tap after the fast-click window of the last one. */
    private static void tap(View view) {
        // 600 ms of main-Looper time first, so the previous tap's fast-click window has passed;
        // idling afterwards runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a choice of the photo popup. */
    private static void choose(int choiceId) {
        // The latest popup the application has shown is the one the photo row just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choiceId).performClick();
    }

    /** A small one-coloured photo, as a JPEG file. */
    private static void writePhoto(File file, int color) throws Exception {
        // A 64×40 bitmap filled with one colour and compressed at quality 90; the stream is closed
        // even if compress fails.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The device's media provider, which Robolectric lacks: for a host targeting SDK 23 the
     * camera's output file is scanned (Intent.migrateExtraStreamToClipData). This one answers the
     * scanned file's own Uri, and finds no picture by its content Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Answers the scanned path as a file Uri under EXTRA_STREAM, so the camera's output
            // stays reachable as a plain file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An empty cursor with the requested columns, so any picture looked up by its content
            // Uri is not found.
            return new MatrixCursor(projection);
        }

        /**
         * Type, insert, delete and update answer nothing and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

