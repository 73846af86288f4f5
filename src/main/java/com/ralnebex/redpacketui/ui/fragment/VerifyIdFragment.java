/*
 * Lets the user upload photos of the front and back of an ID card for review, or shows the
 * verified name and card number when verifyState is 1. Tapping either image opens a
 * PhotoChoosePopup; pickingFront records which side the next camera result (request 2) or album
 * result (request 3) fills. Each result is decoded, shown and saved through BitmapUtil, and the
 * path it returns is stored; submit turns on once both paths are set. Submit sends both paths to
 * the presenter, whose callbacks lock the form on success or show a toast on error.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.contract.VerifyIDContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.VerifyIDPresenter;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.BitmapUtil;
import com.ralnebex.redpacketui.utils.FastClickUtil;
import com.ralnebex.redpacketui.widget.PhotoChoosePopup;

import java.io.File;

public class VerifyIdFragment extends MvpActivity implements View.OnClickListener,
        VerifyIDContract.View, HintMessageDialog.HintDialogCallback {
    private ImageView frontImage;
    private ImageView backImage;
    private TextView uploadStateText;
    private Button submitButton;
    private int verifyState;
    /**
     * Set in onClick before the popup opens; onActivityResult reads it to decide which image and
     * path the picture fills.
     */
    private boolean pickingFront = true;
    /**
     * Public and static, so its value is shared by every instance: true after a successful upload,
     * false after an error.
     */
    public static boolean verifySubmitted = false;
    private PhotoChoosePopup photoPopup;

    /**
     * Static and shared by every instance; openCamera sets it before launching the camera, and the
     * request 2 result reads the photo from it.
     */
    private static String tempImagePath = "";
    /**
     * Both stay empty until a picture is saved; checkSubmitEnabled requires both to be non-empty.
     */
    private String frontImagePath = "";
    private String backImagePath = "";
    private String failMessage = "";


    /**
     * The argument keys must match the ones initViews reads.
     */
    public static VerifyIdFragment newInstance(int verifyState, String verifyFailMessage) {
        VerifyIdFragment fragment = new VerifyIdFragment();
        Bundle args = new Bundle();
        args.putInt("args_verify_state", verifyState);
        args.putString("args_verify_fail_message", verifyFailMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        if (getArguments() != null) {
            verifyState = getArguments().getInt("args_verify_state");
            failMessage = getArguments().getString("args_verify_fail_message");
        }
        // State 1 shows only the verified layout and asks the presenter for the card info; any
        // other state shows the upload form, and state 2 also shows failMessage.
        if (verifyState != 1) {
            root.findViewById(R.id.layout_no_verify).setVisibility(View.VISIBLE);
            frontImage = root.findViewById(R.id.iv_vi_front_picture);
            backImage = root.findViewById(R.id.iv_vi_behind_picture);
            submitButton = root.findViewById(R.id.btn_submit_review);
            uploadStateText = root.findViewById(R.id.tv_vi_upload_state);

            submitButton.setEnabled(false);
            submitButton.setOnClickListener(this);
            frontImage.setOnClickListener(this);
            backImage.setOnClickListener(this);

            if (verifyState == 2) {
                uploadStateText.setText(failMessage);
            }

        } else {
            root.findViewById(R.id.layout_no_verify).setVisibility(View.GONE);
            root.findViewById(R.id.layout_pass_verify).setVisibility(View.VISIBLE);
            ((VerifyIDContract.Presenter) presenter).getIDCardInfo();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_verify_dentity;
    }

    public VerifyIDContract.Presenter<VerifyIDContract.View> createPresenter() {
        return new VerifyIDPresenter();
    }

    @Override
    public void onClick(View v) {
        // The debounce covers submit and both image taps.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        int resId = v.getId();
        if (resId == R.id.btn_submit_review) {
            ((VerifyIDContract.Presenter) presenter).VerifyID(frontImagePath, backImagePath);
            showLoading();
        }
        if (resId == R.id.iv_vi_front_picture) {
            pickingFront = true;
            showPhotoPopup(frontImage);
        }
        if (resId == R.id.iv_vi_behind_picture) {
            pickingFront = false;
            showPhotoPopup(backImage);
        }
    }

    /**
     * The popup and its listeners are built only on the first call. Every show dims the host
     * window to 0.2, and the dismiss listener sets it back to 1. dropDownView only supplies the
     * window token, since the popup sits at the bottom.
     */
    public void showPhotoPopup(View dropDownView) {
        if (photoPopup == null) {
            photoPopup = new PhotoChoosePopup(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_choose_camera) {
                        openCamera();
                    }
                    if (v.getId() == R.id.tv_choose_album) {
                        openAlbum();
                    }
                    // Dismisses after either choice, which fires the dismiss listener and restores
                    // the window alpha.
                    photoPopup.dismiss();
                }
            });
            photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //弹窗关闭时恢复窗口透明度
                    setWindowAlpha(1f);
                }
            });
        }
        setWindowAlpha(0.2f);
        //从底部显示
        photoPopup.showAtLocation(dropDownView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote its photo to tempImagePath through EXTRA_OUTPUT, so the file is read
        // from there rather than from data.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bitmap tempBitmap = BitmapUtil.loadImage(tempImagePath);
            if (pickingFront) {
                frontImage.setImageBitmap(tempBitmap);
                frontImagePath = BitmapUtil.saveBitmapToSDcard(context, tempBitmap);
                checkSubmitEnabled();
            } else {
                backImage.setImageBitmap(BitmapUtil.loadImage(tempImagePath));
                backImagePath = BitmapUtil.saveBitmapToSDcard(context, tempBitmap);
                checkSubmitEnabled();
            }
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            // A URI with an authority is resolved through the content resolver's DATA column; one
            // without is read straight from its path, as with a file URI.
            if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
                Cursor cursor = context.getContentResolver().query(selectedImage,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    showToast(context.getString(R.string.error_not_find_picture));
                    return;
                }
                // no row, or no file path, finds no picture either
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                cursor.close();
                if (TextUtils.isEmpty(path)) {
                    showToast(context.getString(R.string.error_not_find_picture));
                    return;
                }
                Bitmap bitmap = BitmapUtil.loadImage(path);
                if (pickingFront) {
                    frontImage.setImageBitmap(bitmap);
                    frontImagePath = BitmapUtil.saveBitmapToSDcard(context, bitmap);
                    checkSubmitEnabled();
                } else {
                    backImage.setImageBitmap(bitmap);
                    backImagePath = BitmapUtil.saveBitmapToSDcard(context, bitmap);
                    checkSubmitEnabled();
                }
            } else {
                Bitmap bitmap = BitmapUtil.loadImage(selectedImage.getPath());
                if (pickingFront) {
                    frontImage.setImageBitmap(bitmap);
                    frontImagePath = BitmapUtil.saveBitmapToSDcard(context, bitmap);
                    checkSubmitEnabled();
                } else {
                    backImage.setImageBitmap(bitmap);
                    backImagePath = BitmapUtil.saveBitmapToSDcard(context, bitmap);
                    checkSubmitEnabled();
                }
            }
        }
    }

    public void openCamera() {
        try {
            // The file path is recorded before the camera starts, so the result handler knows
            // where to look. A null directory shows the SD-card toast, and no camera app shows the
            // no-camera toast.
            File parent = FileUtil.getInstance().getImagePath();
            if (parent != null) {
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(parent, FileUtil.getInstance().createImageName());
                tempImagePath = file.getAbsolutePath();
                Uri uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 2);
            } else {
                showToast(context.getString(R.string.error_sd_card));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(context.getString(R.string.error_no_camera));
        }
    }

    public void openAlbum() {
        // Request code 3 tells onActivityResult to read data.getData() as the picked image.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        //使用图库
        startActivityForResult(intent, 3);
    }

    public void setWindowAlpha(float alpha) {
        // Changes the host activity's window attributes, so the fragment must be attached when it
        // is called.
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = alpha;
        getActivity().getWindow().setAttributes(attributes);
    }

    public void checkSubmitEnabled() {
        // Only ever turns submit on; it also hides the state text, which may be showing
        // failMessage.
        if (!TextUtils.isEmpty(frontImagePath) && !TextUtils.isEmpty(backImagePath)) {
            submitButton.setEnabled(true);
            uploadStateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVerifyIDSuccess(String response) {
        // Locks both images and the button and shows the review hint dialog; its confirm leads to
        // onConfirm.
        verifySubmitted = true;
        hideLoading();
        submitButton.setEnabled(false);
        frontImage.setClickable(false);
        backImage.setClickable(false);
        submitButton.setText(R.string.msg_review_going);
        HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.upload_success_review_going), 102);
        dialog.setCallback(this);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
        }
    }

    @Override
    public void onVerifyIDError(String errorCode, String error) {
        verifySubmitted = false;
        hideLoading();
        showToast(error);
    }

    @Override
    public void showIDCardInfo(String realName, String idCardNum) {
        // The views are looked up through getView(), in the verified layout shown when verifyState
        // is 1.
        TextView name = getView().findViewById(R.id.tv_vi_real_name);
        name.setText(realName);
        TextView idNum = getView().findViewById(R.id.tv_vi_id_card);
        idNum.setText(idCardNum);
    }

    @Override
    public void onIDCardInfoError(String code, String error) {
        showToast(error);
    }

    @Override
    public void onConfirm() {
        // Closing the hint dialog with confirm leaves the screen through the host activity's back
        // handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onCancel() {

    }
}
