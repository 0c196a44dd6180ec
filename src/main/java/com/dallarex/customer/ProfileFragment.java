/*
 * Runs the profile settings screen. When the view is created it posts a profile request, then
 * fills the name, email, phone and circular picture from the reply and copies the name and picture
 * URL into the session. The user can rename, replace or remove the picture, switch between English
 * and Arabic, open the terms and rating pages, change the password or sign out. A new picture goes
 * from camera or gallery to the crop activity, then to an upload whose URL feeds the update
 * request; sFullName, profileImageURL, newFile and isPPSelected carry that state between the
 * steps, and saveProfile picks the upload path or the direct path. Replies return through
 * onApiResponse, routed by request URL, and the socket is open only between onStart and onStop.
 */
package com.dallarex.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.interfaces.OnUserProfileUpdatedListener;
import com.dallarex.customer.model.UserProfileResponse;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.UploadAmazonS3;
import com.dallarex.customer.utility.Utility;
import com.dallarex.customer.utility.Validator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The fragment handles clicks for both the screen and the picture popup, and it receives the reply
 * of every request it posts.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        UIOnResponseListener {

    /**
     * Request code matched in onRequestPermissionsResult; the Snackbar text also appends this
     * number after the denial message.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 125;
    ImageButton editPicImageButton;
    ImageView editProfileImageButton;
    TextView appVersionTextView;
    UploadAmazonS3 upload;
    RelativeLayout languagesRelativeView;
    TextView profileNameTextView;
    TextView nameTextView;
    TextView emailTextView;
    TextView mobileTextView;
    TextView changePasswordTextView;
    TextView signOutTextView;
    TextView rateAppTextView;
    TextView termsAndConditionTextView;
    /**
     * Stored by saveProfileWithAction and run in the finally block of callProfileUpdateResponse,
     * so it fires after any update reply, whatever its error number; onApiError does not run it.
     */
    private Runnable saveProfileAction;
    private ScrollView scrollView;
    ProgressBar progressBar;
    private RadioButton rbEnglish;

    private RadioButton rbArabic;
    Validator validator;
    /**
     * Name sent by updateProfile; every path that reaches updateProfile fills it first through
     * getFullName, from the edit field or from the shown text view.
     */
    String sFullName;
    EditText nameEditText;
    View view;
    private SessionManager manager;
    String languageCode;
    /**
     * Set by the edit button, saveProfileWithAction, a finished crop and a successful upload; the
     * edit button reads it to choose between entering edit mode and saving.
     */
    public boolean isInEditMode = false;
    Gson gson;
    boolean imageflag = false;
    JSONObject jsonObj;
    ImageView profileImageView;
    UserProfileResponse userProfileResponse;
    /**
     * Source handed to the crop activity: the FileProvider URI of the camera output file, or the
     * URI a gallery pick returned.
     */
    private Uri selectedImageURI;
    String mCurrentPhotoPath;
    private Uri newProfileImageUri;
    /**
     * File that saveProfile uploads while isPPSelected is set: the picked gallery file, the
     * cropped result, or the default avatar written by removeimage.
     */
    private File newFile;
    private String takenNewImage = "";
    TextView toolbarhometxv;
    TextView tveditbarhometxv;
    /**
     * Picture URL sent with the update and stored in the session once the update succeeds; it
     * comes from the upload result, or from the session when no new picture is pending.
     */
    private String profileImageURL;
    int langId;
    TextView youraddress;
    TextView yourlocation;
    TextView languageTextView;
    /**
     * Dialog from chooseNewProfilePicDialog; the camera, gallery and remove handlers in onClick
     * dismiss it before acting.
     */
    private AlertDialog alertDialog;
    /**
     * Marks a new picture as pending, so saveProfile uploads newFile instead of reusing the stored
     * URL; saveProfileWithAction, a failed upload and a failed temp file in removeimage clear it.
     */
    private boolean isPPSelected = false;
    View separator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier pass is detached from its old parent first; a newly inflated
        // layout then replaces it in the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.new_profile_fragment, container, false);
            gson = new Gson();
            jsonObj = new JSONObject();
            manager = new SessionManager(getActivity());
            validator = new Validator();
            // Shared upload helper used later by uploadToAmazon.
            upload = UploadAmazonS3.getInstance(getActivity(), "us-west-2:YOUR_IDENTITY_POOL_ID");
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            isInEditMode = false;

        } catch (InflateException e) {
            // On an inflate failure the error is logged and the previous view value, possibly
            // null, is returned; for a null view the framework does not call onViewCreated.
            Utility.printLog("onCreateView  InflateException " + e);
        }
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar();
        // initialize uses progressBar and manager, which onCreateView sets, so it has to run after
        // it.
        initialize(view);
    }

    private void initToolBar() {
        // The toolbar views belong to the host activity's layout, so they are touched only when
        // the host is MenuActivity; under any other host nothing changes.
        if (getActivity() instanceof MenuActivity) {
            toolbarhometxv = (TextView) getActivity().findViewById(R.id.toolbarhometxv);
            yourlocation = (TextView) getActivity().findViewById(R.id.yourlocation);
            youraddress = (TextView) getActivity().findViewById(R.id.youraddress);
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.imageframelayout);

            toolbarhometxv.setVisibility(View.VISIBLE);
            toolbarhometxv.setText(getResources().getString(R.string.action_settings));
            getActivity().findViewById(R.id.tolbarhomelogo).setVisibility(View.GONE);

            tveditbarhometxv = (TextView) getActivity().findViewById(R.id.tveditbarhometxv);
            tveditbarhometxv.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
            youraddress.setVisibility(View.GONE);
            yourlocation.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the views, routes their clicks to onClick, shows the progress bar and starts the
     * profile request; the bar stays visible until callProfileResponse or onApiError hides it.
     */
    private void initialize(View view) {
        // UI Components
        separator = view.findViewById(R.id.fourth_vertical_separator);
        profileImageView = (ImageView) view.findViewById(R.id.profile_image_view);
        editPicImageButton = (ImageButton) view.findViewById(R.id.ib_edit_profile_pic);
        profileNameTextView = (TextView) view.findViewById(R.id.profile_name);
        nameTextView = (TextView) view.findViewById(R.id.tv_name);
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        nameEditText.setError(null);
        emailTextView = (TextView) view.findViewById(R.id.tv_email);
        mobileTextView = (TextView) view.findViewById(R.id.tv_mobile_no);
        changePasswordTextView = (TextView) view.findViewById(R.id.tv_change_password);
        languagesRelativeView = (RelativeLayout) view.findViewById(R.id.languages_container);
        languageTextView = (TextView) view.findViewById(R.id.tv_language);
        signOutTextView = (TextView) view.findViewById(R.id.tv_sign_out);
        editProfileImageButton = (ImageView) view.findViewById(R.id.ib_edit_profile);
        rateAppTextView = (TextView) view.findViewById(R.id.tv_rate_the_app);
        termsAndConditionTextView = (TextView) view.findViewById(R.id.tv_terms_condition);
        appVersionTextView = (TextView) view.findViewById(R.id.tv_version_number);
        scrollView = (ScrollView) view.findViewById(R.id.view2);
        getAppLanguage();
        appVersionTextView.setText("V 0.1.13");
        editPicImageButton.setOnClickListener(this);
        languagesRelativeView.setOnClickListener(this);
        signOutTextView.setOnClickListener(this);
        changePasswordTextView.setOnClickListener(this);
        editProfileImageButton.setOnClickListener(this);
        rateAppTextView.setOnClickListener(this);
        termsAndConditionTextView.setOnClickListener(this);
        progressBar.setVisibility(View.VISIBLE);

        // Touching the scroll view hides the keyboard; returning false passes the event on to the
        // ScrollView, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utility.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        // The reply arrives in onApiResponse under the getProfile URL, and callProfileResponse
        // fills the fields from it.
        profileService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // emitHeartbeat sends through this socket, so it can only be used while the fragment is
        // started.
        SocketManager.getInstance().connectSocket(getActivity());
    }

    @Override
    public void onStop() {
        SocketManager.getInstance().disconnectSocket();
        super.onStop();
    }

    /**
     * Posts the logout request, sends status "0" over the socket, clears the session and starts
     * SplashActivity. onApiResponse has no case for the logout URL, so nothing waits for that
     * reply; the clear-task flags drop the current task, so Back cannot return here.
     */
    private void loggingout() {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.app.example/api/public/logout",
                new RequestHandler(getActivity()).prepareLogoutParams(), null, this,
                GenericResponse.class, false);
        emitHeartbeat("0");
        manager.logout();
        Intent in = new Intent(getActivity(), SplashActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(in);
    }

    /**
     * Builds the CustomerStatus payload for the given status and sends it through the shared
     * socket manager.
     */
    public void emitHeartbeat(String status) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(getActivity());
        SocketManager.getInstance().send("CustomerStatus", socketDataHandler.prepareCustomerStatusData(status));
    }

    // Makes the name field editable
    private void editprofile() {
        nameEditText.setEnabled(true);
        nameEditText.setFocusable(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                // Any single denied permission counts as a denial. An empty result array, which
                // the platform delivers when the request is cancelled, leaves the flag false and
                // opens the picture dialog.
                boolean isAnyDenied = false;
                for (int grandResult : grantResults) {
                    if (grandResult != PackageManager.PERMISSION_GRANTED) {
                        isAnyDenied = true;
                    }
                }
                if (isAnyDenied) {
                    Snackbar.make(getView(), getResources().getString(R.string.permissiondenied) + " " + REQUEST_CODE_PERMISSION_MULTIPLE, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    chooseNewProfilePicDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves the edited name and runs action once the update reply arrives. An empty name only
     * focuses the field and shows the keyboard, and the action is then neither stored nor run; the
     * letters-only rule of validateFields is not checked here.
     */
    public void saveProfileWithAction(Runnable action) {
        if (nameEditText.getText().toString().equals("")) {
            nameEditText.requestFocus();
            Utility.showSoftKeyboard(getActivity(), nameEditText);
            return;
        }

        this.saveProfileAction = action;
        // Reads the edit field, so the text typed in edit mode is what gets sent.
        getFullName(true);
        editProfileImageButton.setBackground(getResources().getDrawable(R.drawable.float_edit));
        saveProfile();
        // Cleared right after saveProfile has started, so a pending picture is used by this save
        // only; the upload callback does not read the flag.
        isPPSelected = false;
        isInEditMode = false;
    }

    /**
     * With a pending picture the file is uploaded first and updateProfile runs from the upload
     * callback; otherwise the session's stored URL is reused and the update is sent at once.
     * Example: after a crop, isPPSelected is true and newFile is the cropped file, so the upload
     * path is taken.
     */
    private void saveProfile() {
        if (isPPSelected && newFile != null) {
            uploadToAmazon(newFile);
        } else {
            profileImageURL = manager.getProfilePic();
            nameEditText.setEnabled(false);
            updateProfile();
        }
    }

    /**
     * Launches a camera app only if one resolves; the photo is written through a FileProvider URI
     * into a new cache file, and the result comes back as request code 1. With no camera app, or
     * when the file cannot be created, nothing happens.
     */
    private void takePicFromCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider configured for the app, or
                // getUriForFile throws.
                selectedImageURI = FileProvider.getUriForFile(getActivity(),
                        "com.dallarex.customer.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        selectedImageURI);
                // 1: take photo
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * The name has the form "JPEG_yyyyMMdd_HHmmss_" plus the random part createTempFile adds, then
     * ".jpg". The file goes in the cache directory's cropped_Images folder, made when missing.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(getActivity().getCacheDir().toString() + "/cropped_Images");
        // The return value is ignored; when the folder cannot be made, createTempFile throws an
        // IOException to the caller.
        storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Runs the picture flow by request code: camera (1) and gallery (2) both lead to the crop
     * activity, and crop (3) previews and saves the result. Results other than RESULT_OK, such as
     * a cancelled pick, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utility.printLog("profile fragment ON ACTIVITY RESULT: rqstCode" + requestCode + " rsltCode " + resultCode + " Intent data " + data + " getdata ");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // select from gallery
                case 2:

                    if (data == null) {
                        return;
                    }

                    // For a gallery pick newFile first points at the picked file; a successful
                    // crop later replaces it with the cropped file.
                    selectedImageURI = data.getData();

                    newFile = new File(getRealPathFromURI(selectedImageURI));
                    startCropImage();
                    break;
                // crop image
                case 3:
                    // The flag is set before the null check, so a crop reply without a path still
                    // leaves a picture marked as pending, with newFile unchanged.
                    isPPSelected = true;
                    String path = data.getStringExtra("image");

                    if (path == null) {
                        Utility.printLog("profile fragment CROP_IMAGE file path is null");
                        return;
                    }
                    newFile = new File(path);

                    isPPSelected = true;
                    newProfileImageUri = Uri.fromFile(newFile);
                    try {
                        // Shows the cropped file as a circular preview sized to the image view,
                        // skipping the memory cache so an earlier image at the same path is not
                        // reused.
                        Picasso.with(getActivity()).load(Uri.fromFile(newFile)).skipMemoryCache().resize(profileImageView.getWidth(), profileImageView.getHeight()).centerCrop().transform(new CircleTransform()).placeholder(R.drawable.default_avatar).into(profileImageView);
                        imageflag = true;
                        // The name is taken from the shown text view; because isPPSelected is set
                        // and newFile exists, saveProfile starts the upload.
                        getFullName(false);
                        saveProfile();
                        isInEditMode = true;

                    } catch (Exception e) {
                        Utility.printLog("profile fragment in CROP_IMAGE exception while copying file = " + e.toString());
                    }
                    break;
                // take photo
                case 1:
                    // The camera has already written to selectedImageURI, set in
                    // takePicFromCamera, so the returned intent is not read.
                    startCropImage();
                    break;
            }
        }
    }

    /**
     * A null cursor falls back to the URI's own path, and so does one without a DATA value in its
     * first row. Otherwise that DATA value is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            // getColumnIndex returns -1 when the provider has no DATA column, and the idx check
            // covers that case.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String s = hasRow && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
            return s != null ? s : contentUri.getPath();
        }
    }

    /**
     * Opens the crop screen on selectedImageURI with scaling and a 4 by 4 aspect, so the crop is
     * square; the result returns as request code 3 with the path in the "image" extra.
     */
    private void startCropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", selectedImageURI);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        // 3: crop image
        startActivityForResult(intent, 3);
    }

    /**
     * Uploads the file to the profile image folder. On success it shows the image in
     * MenuActivity.profilePicture and sends the update with the new URL. On error it clears the
     * pending flag and shows a toast, and no update request is sent.
     */
    private void uploadToAmazon(File newFile) {
        progressBar.setVisibility(View.VISIBLE);
        upload.Upload_data("app-production/ProfileImages", newFile, new UploadAmazonS3.UploadCallBack() {
            @Override
            public void success(String url) {
                Log.d(ProfileFragment.class.getSimpleName(), url);
                // Only spaces are percent-encoded; for example "a b.jpg" becomes "a%20b.jpg".
                profileImageURL = url.replace(" ", "%20");

                // Memory and network caches are both skipped, so the new image is fetched even
                // when its URL matches an earlier one.
                Picasso.with(getActivity()).load(profileImageURL).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).resize(MenuActivity.profilePicture.getWidth(), MenuActivity.profilePicture.getHeight()).centerCrop().transform(new CircleTransform()).skipMemoryCache().placeholder(R.drawable.default_avatar).into(MenuActivity.profilePicture);
                progressBar.setVisibility(View.GONE);
                getFullName(false);
                // The fragment may be detached by the time the upload ends; updateProfile needs
                // the activity and calls getString, which throws on a detached fragment, so it is
                // skipped then.
                if (getActivity() != null) {
                    isInEditMode = false;
                    updateProfile();
                }
            }

            @Override
            public void error(String errormsg) {

                Log.i("imageuploaded ", "error " + errormsg);
                isPPSelected = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "could not upload image ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * true reads the edit field, used when the user has just typed a name; false reads the shown
     * name, used when only the picture changes.
     */
    private void getFullName(boolean isEditMode) {
        if (isEditMode)
            sFullName = nameEditText.getText().toString();
        else
            sFullName = nameTextView.getText().toString();

    }

    /**
     * Posts the profile request; the parsed UserProfileResponse arrives in onApiResponse.
     */
    public void profileService() {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.app.example/api/public/getProfile",
                new RequestHandler(getActivity()).prepareProfileServiceParams(), null, this, UserProfileResponse.class);
    }

    //profile service api response handling

    private void callProfileResponse() {
        // Fills the screen only when the error number is "33"; any other value leaves the fields
        // and the visible progress bar as they are. An exception, such as from a null picture URL
        // or an empty first name in substring, is printed and stops the remaining updates.
        try {
            if (userProfileResponse.getErrorNumber().equals("33")) {

                String picUrl = userProfileResponse.getpPic();
                // With an empty URL the placeholder stays and the progress bar is hidden. Both
                // Picasso callbacks hide it, so it clears on success and on failure.
                if (!picUrl.equals("")) {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(picUrl)
                            .resize(profileImageView.getWidth(), profileImageView.getHeight())
                            .centerCrop()
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.default_avatar)
                            .into(profileImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // Only the first character is upper-cased and the rest keeps its case; for example
                // "abc" becomes "Abc".
                String fullName = userProfileResponse.getfName().substring(0, 1).toUpperCase() + userProfileResponse.getfName().substring(1);
                profileNameTextView.setText(fullName);
                nameTextView.setText(fullName);
                nameEditText.setText(fullName);
                emailTextView.setText(userProfileResponse.getEmail());
                mobileTextView.setText(userProfileResponse.getPhone());
                // The session keeps the shown name and the server's picture URL; saveProfile
                // reuses that URL later when no new picture is pending.
                manager.setCustomerFnme(nameTextView.getText().toString());
                manager.setProfilePic(picUrl);
                // The host is told only if it implements OnUserProfileUpdatedListener.
                if (getActivity() instanceof OnUserProfileUpdatedListener) {
                    ((OnUserProfileUpdatedListener) getActivity()).onProfileUpdated(userProfileResponse);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a progress dialog and posts sFullName, two empty strings, the shown email and phone,
     * and profileImageURL. The reply returns under the update URL; each caller sets sFullName and
     * profileImageURL beforehand.
     */
    public void updateProfile() {

        RequestManager requestManager = RequestManager.getInstance(getActivity());
        RequestHandler requestHandler = new RequestHandler(getActivity());
        RequestManager.showCustomProgressDialog(getString(R.string.updating), true);
        requestManager.performPOSTRequest("https://api.app.example/api/public/updateProfile",
                requestHandler.prepareUpdateProfileParams(sFullName, "", "",
                        emailTextView.getText().toString(), mobileTextView.getText().toString(), profileImageURL),
                null, this, UserProfileResponse.class);
    }
    // api response handling...

    private void callProfileUpdateResponse(UserProfileResponse userProfileResponse) {
        try {
            // Only error number "54" counts as success: its message is shown, and the sent name
            // and picture URL are written to the session.
            if (userProfileResponse.getErrorNumber().equals("54")) {
                Toast.makeText(getActivity(), userProfileResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                mobileTextView.setText(mobileTextView.getText().toString());
                manager.setCustomerFnme(sFullName);
                manager.setProfilePic(profileImageURL);

                if (getActivity() instanceof OnUserProfileUpdatedListener) {
                    ((OnUserProfileUpdatedListener) getActivity()).onProfileUpdated(userProfileResponse);
                }
            }
        } catch (Exception e) {
            Utility.printLog("" + e);
        } finally {
            // Runs in finally, so the stored action follows any update reply, including one with
            // another error number or one that threw above.
            if (saveProfileAction != null) {
                saveProfileAction.run();
            }
        }
    }

    /**
     * OK applies name as the locale code through setLocale, and Cancel does nothing; id is kept in
     * langId for the OK handler.
     */
    private void showChangeAppLanguageConfirmationDialog(final String name, int id) {
        this.langId = id;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_app_language_confirmation_title);
        builder.setMessage(R.string.change_app_language_confirmation_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setLocale(name, langId);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the codes array directly, so the adapter's items must follow the order
        // of app_languages_codes; picking the current default language opens no dialog.
        languageCode = getResources().getStringArray(R.array.app_languages_codes)[position];
        if (!languageCode.equals(Locale.getDefault().getLanguage())) {
            showChangeAppLanguageConfirmationDialog(languageCode, position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Writes the default avatar into a new cache file and saves it as the profile picture; the
     * bytes are PNG while the file name ends in .jpg, and PNG ignores the quality value. onClick
     * sets isPPSelected before calling, so saveProfile uploads this file.
     */
    public void removeimage() {
        final Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
        try {
            newFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is saved, and the next save does not upload an earlier picture.
            isPPSelected = false;
            Toast.makeText(getActivity(), "could not upload image ", Toast.LENGTH_SHORT).show();
            return;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            getFullName(false);
            saveProfile();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates the locale of the application.
     *
     * @param lang value of locale to be updated.
     */
    public void setLocale(String lang, int langId) {
        //To refresh the app...
        userProfileResponse = null;

        // The code is saved first, so getAppLanguage and showAppLanguages read the new value once
        // the screen is rebuilt.
        manager.setAppLanguage(lang);
        Resources res = getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        Locale locale = new Locale(lang);
        // Changing the default locale also changes what onItemSelected compares against.
        Locale.setDefault(locale);

        conf.setLocale(locale);
        // Layout direction follows the locale, so Arabic gives right-to-left layouts.
        conf.setLayoutDirection(locale);

        res.updateConfiguration(conf, null);
        // Changing the resource configuration does not redraw existing views, so the menu activity
        // is started again.
        updatelang();
    }

    /**
     * Starts a new MenuActivity in a cleared task with "load_fragment_position" set to 6, dropping
     * the current activities.
     */
    private void updatelang() {

        Intent in = new Intent(getActivity(), MenuActivity.class);
        in.putExtra("load_fragment_position", 6);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Replies are routed by the URL they were posted to; the logout URL has no case, so its
        // reply is dropped.
        switch (url) {
            case "https://api.app.example/api/public/updateProfile":
                this.userProfileResponse = (UserProfileResponse) response;
                callProfileUpdateResponse(this.userProfileResponse);
                break;
            case "https://api.app.example/api/public/getProfile":
                this.userProfileResponse = (UserProfileResponse) response;
                // The currency is stored and the drawer refreshed before the screen is filled;
                // this cast requires the host to be MenuActivity.
                manager.setCurrency(this.userProfileResponse.getCurrency());
                ((MenuActivity) getActivity()).notifyDrawerAdapter();
                callProfileResponse();
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse response) {
        // The progress bar shown while the profile loads is hidden when it fails.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_edit_profile_pic:
                checkPermissionAndSelectImage();
                break;

            case R.id.languages_container:
                showAppLanguages();
                break;

            case R.id.tv_change_password:
                Intent changePassword = new Intent(getActivity(), ForgotpassNewPassActivity.class);
                // The trimmed phone number shown on screen is passed as USER_ID.
                changePassword.putExtra("USER_ID", mobileTextView.getText().toString().trim());
                changePassword.putExtra("ProfileData", "Profile");
                startActivity(changePassword);
                break;

            case R.id.tv_sign_out:
                signOut();
                break;

            case R.id.ib_edit_profile:
                // The first tap enters edit mode: it shows the editable field and the save icon
                // and hides sign out and the separator. The second tap validates, copies the typed
                // name into both name views and saves; a failed check keeps edit mode and shows
                // the field error.
                if (!isInEditMode) {
                    isInEditMode = true;
                    editProfileImageButton.setBackground(getResources().getDrawable(R.drawable.float_save));
                    separator.setVisibility(View.GONE);
                    signOutTextView.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameTextView.setVisibility(View.GONE);
                    nameEditText.requestFocus();
                    editprofile();
                } else {
                    if (validateFields()) {
                        isInEditMode = false;
                        editProfileImageButton.setBackground(getResources().getDrawable(R.drawable.float_edit));
                        nameEditText.setVisibility(View.GONE);
                        separator.setVisibility(View.VISIBLE);
                        signOutTextView.setVisibility(View.VISIBLE);
                        profileNameTextView.setText(nameEditText.getText().toString());
                        nameTextView.setText(nameEditText.getText().toString());
                        nameTextView.setVisibility(View.VISIBLE);
                        getFullName(true);
                        saveProfile();
                    }
                }
                break;

            case R.id.tv_rate_the_app:
                // Without network an alert appears and no store page opens. The market URI needs a
                // store app; when none handles it, the web store page opens instead.
                if (Utility.isNetworkAvailable(getActivity())){
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + getActivity().getPackageName())));
                    }
                }else
                Utility.ShowAlert("Network connection fail",getActivity());
                break;

            case R.id.tv_terms_condition:
                Intent termsIntent = new Intent(getActivity(), WebViewActivity.class);

                // Only "ar" selects the Arabic terms page; any other stored language gets the
                // English one.
                if (manager.getAppLanguage().equals("ar")) {
                    termsIntent.putExtra("Link", "https://api.app.example/api/public/termcondition.html");
                } else {
                    termsIntent.putExtra("Link", "https://api.app.example/api/public/termcondition_en.html");
                }
                termsIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                startActivity(termsIntent);
                getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;

            // These three ids belong to the popup built in chooseNewProfilePicDialog, which
            // assigns alertDialog before wiring them, so there is a dialog to dismiss.
            case R.id.tv_camera:
                alertDialog.dismiss();

                takePicFromCamera();
                break;

            case R.id.tv_gallery:

                alertDialog.dismiss();

                Intent selectPictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 2: select from gallery
                startActivityForResult(selectPictureIntent, 2);
                getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

                break;
            case R.id.tv_remove_photo:
                alertDialog.dismiss();
                profileImageView.setImageDrawable(null);
                profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                // Marks the default avatar as a pending picture, so the saveProfile call inside
                // removeimage uploads it instead of reusing the stored URL.
                isPPSelected = true;
                removeimage();
                break;
        }
    }


    private void checkPermissionAndSelectImage() {
        chooseNewProfilePicDialog();
    }

    // signout the profile...
    private void signOut() {
        // Asks for confirmation first; only Yes calls loggingout, and either button closes the
        // dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.create().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        alert.setTitle(getResources().getString(R.string.dialoglogout));
        alert.setMessage(getResources().getString(R.string.doyouwishtologout));
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                loggingout();
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void getAppLanguage() {

        // Only "en" shows English; any other stored code shows Arabic.
        if (manager.getAppLanguage().equals("en")) {
            languageTextView.setText(getResources().getString(R.string.english));
        } else {
            languageTextView.setText(getResources().getString(R.string.arabic));
        }
    }

    private void showAppLanguages() {
        // Pre-checks the button of the stored language; OK applies "en" when English is checked
        // and "ar" otherwise. setLocale runs even when the choice matches the current language, so
        // the menu activity restarts anyway.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_app_language);

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_choose_language, null);
        builder.setView(popupView);

        rbArabic = (RadioButton) popupView.findViewById(R.id.rb_arabic);
        rbEnglish = (RadioButton) popupView.findViewById(R.id.rb_english);

        if (manager.getAppLanguage().equals("en")) {
            rbEnglish.setChecked(true);
        } else {
            rbArabic.setChecked(true);
        }

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String lang = (rbEnglish.isChecked() ? "en" : "ar");
                setLocale(lang, langId);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // validates the edited name
    private boolean validateFields() {
        // The regex runs on trimmed text and needs at least one character, so spaces-only input
        // passes the empty check but gets the letters-only error. Allowed are ASCII letters,
        // Arabic letters from U+0621 to U+064A and whitespace, so "ab 2" fails on the digit.
        nameEditText.setError(null);

        if (nameEditText.getText() != null && nameEditText.getText().toString().isEmpty()) {
            nameEditText.setError(getResources().getString(R.string.first_name_mandatory));
            return false;
        } else if (!Validator.validateStringByRegex("^[a-zA-Z\\u0621-\\u064A\\s]+$", nameEditText.getText().toString().trim())) {
            nameEditText.setError(getResources().getString(R.string.name_only_letter));
            return false;
        }
        return true;
    }

    private void chooseNewProfilePicDialog() {
        // The dialog is kept in alertDialog, and its three options are wired to this fragment's
        // onClick after show; each handler there dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.addphoto));
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_choose_profile_pic, null);
        builder.setView(popupView);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog = builder.show();

        TextView takePhotoTextView = (TextView) popupView.findViewById(R.id.tv_camera);
        takePhotoTextView.setOnClickListener(this);
        TextView choosePhotoTextView = (TextView) popupView.findViewById(R.id.tv_gallery);
        choosePhotoTextView.setOnClickListener(this);
        TextView removePhoto = (TextView) popupView.findViewById(R.id.tv_remove_photo);
        removePhoto.setOnClickListener(this);
    }


    public boolean isInEditMode() {
        return isInEditMode;
    }

    public void clearFocus(){
        // Only the name field loses focus; the keyboard is not hidden here.
        nameEditText.clearFocus();
    }
}
