/*
 * Shows the chat for one booking. The booking id, provider name and picture come from the
 * launching intent, or from the session when the intent has no id. The screen loads the full
 * message history over HTTP, then appends messages from four sources: the socket "Message" event,
 * local chat broadcasts, sent text, and uploaded image names or coordinates. Every message goes
 * into the shared totalmsg list behind the adapter, and latestDate marks only the first message of
 * each new day as a header. onStart connects the socket, registers both receivers and starts a
 * five-second status heartbeat, and onStop undoes each of these.
 */
package com.dallarex.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.activity.ChattingAddressActivity;
import com.dallarex.customer.adapter.ChattingRecyclerAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.model.ChattingSocketResponse;
import com.dallarex.customer.model.MessageData;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.MyNetworkChangeListner;
import com.dallarex.customer.utility.NetworkChangeReceiver;
import com.dallarex.customer.utility.PickImageUtilities;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.UploadAmazonS3;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handles its own button clicks, the history response from RequestManager and socket events, so
 * all three paths end up changing the same message list.
 */
public class ChattingActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener, UISocketDataListener {

    TextView tvtitletowhom,chatproname;
    ImageView profileimg;
    RecyclerView rcvChatMsg;
    LinearLayoutManager mLayoutManager;
    EditText etMsg;
    ImageView btnSend,addImageView,backpress,ivAddLocation;
    ChattingRecyclerAdapter cAdapter;
    /**
     * Backs the adapter directly: the history response clears and refills it, every other path
     * appends to it, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<MessageData> totalmsg;
    JSONObject jsonobj;
    Gson gson;
    private Timer timer;
    String TAG = ChattingActivity.this.getClass().getSimpleName();
     private NetworkChangeReceiver networkChangeReceiver;
    IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the latest history response; its message objects are the ones placed in totalmsg.
     */
    ChattingSocketResponse chatingSocketResponse;
    /**
     * msgid is the id of the last socket message received; locally added messages reuse it, and
     * before any arrives it becomes the text "null" through msgid+"".
     */
    String bid,proimg,providername,msgid;
    SessionManager manager;
    public static String KEY_BOOKING_ID ="bid";
    public static String KEY_PROVIDER_IMG ="proimg";
    public static String KEY_PROVIDER_NAME ="providername";
    public static String KEY_MESSAGE_TYPE ="type";
    public static String KEY_CHAT_NOTIFICATION ="chat_notification";
    public static String KEY_MESSAGE ="message";
    public static String KEY_PROVIDER_ID ="provider_id";
    Toolbar toolbar;
    /**
     * Day string in dd-MM-yyyy form of the last message that was given a header; a message gets a
     * header only when its day differs from this value.
     */
    private String latestDate = "";
    /**
     * Scaling factors from Scaler, x at index 0 and y at index 1, used to size the 50-unit profile
     * picture.
     */
    double[] size;
    ProgressBar progressBar;
    /**
     * Holds the camera output file between opening the camera and its result, or the resolved path
     * of a gallery pick.
     */
    private File imageFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
        setContentView(R.layout.chattingactivity);
        manager = new SessionManager(this);
        intentFilter = new IntentFilter();
        networkChangeReceiver = new NetworkChangeReceiver();
        // Whenever connectivity comes back, the whole history is fetched again, and that response
        // replaces the list.
        networkChangeReceiver.setMyNetworkChangeListner(new MyNetworkChangeListner() {
            @Override
            public void onNetworkStateChanges(boolean isConnected) {
                if (isConnected) {
                    getAllMessages();
                }
            }
        });
        if (getIntent().getExtras() != null) {
            bid = getIntent().getStringExtra(KEY_BOOKING_ID);
            proimg = getIntent().getStringExtra(KEY_PROVIDER_IMG);
            providername = getIntent().getStringExtra(KEY_PROVIDER_NAME);
            manager.setCurrentBookingId(bid);
        }
        // Falls back to the session's booking, picture and name when the intent carried no id or
        // an empty one.
        if(bid==null||bid.equals("")) {
            bid = manager.getBID();
            proimg = manager.getProprofilePic();
            providername = manager.getPartnerName();
            manager.setCurrentBookingId(bid);
        }
        // Must run after bid, proimg and providername are set, because it builds the title and
        // loads the picture from them.
        initialize();
        }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused instance: the new intent's booking replaces the current one, and the header and
        // history are refreshed for it.
        bid = intent.getStringExtra(KEY_BOOKING_ID);
        proimg = intent.getStringExtra(KEY_PROVIDER_IMG);
        providername = intent.getStringExtra(KEY_PROVIDER_NAME);
        manager.setCurrentBookingId(bid);
        String sTitleToWhom = this.getResources().getString(R.string.bookid) + " " + Utility.cheapFormat(bid) ;
        tvtitletowhom.setText(sTitleToWhom);
        chatproname.setText(providername);
        // The named default picture and an empty value are not loaded, so the image view keeps
        // what it already shows.
        if (!proimg.equals("aa_default_profile_pic.gif") && !proimg.equals("")) {
            Picasso.with(this)
                    .load(proimg)
                    .centerCrop().transform(new CircleTransform())
                    .resize((profileimg.getWidth()), (profileimg.getHeight()))
                    .into(profileimg);
        }
        getAllMessages();

    }

    private void initialize() {
        size = Scaler.getScalingFactor(this);
        totalmsg = new ArrayList<>();
        jsonobj = new JSONObject();
        gson = new Gson();
        // A 50-unit base scaled per axis; for example, a factor of 1.5 gives a 75 pixel side.
        double height = 50 * size[1];
        double width = 50 * size[0];
        toolbar =  findViewById(R.id.toolbar);
        profileimg = findViewById(R.id.profileimg);
        backpress = findViewById(R.id.backpress);
        tvtitletowhom = findViewById(R.id.tvtitletowhom);
        chatproname = findViewById(R.id.chatproname);
        etMsg = findViewById(R.id.etMsg);
        btnSend = findViewById(R.id.btnSend);
        addImageView=findViewById(R.id.addImage);
        rcvChatMsg = findViewById(R.id.rcvChatMsg);
        progressBar = findViewById(R.id.progressBar);
        ivAddLocation = findViewById(R.id.img_add_location);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter keeps the same list reference as totalmsg, so later adds and clears show up
        // after each notify call.
        cAdapter = new ChattingRecyclerAdapter(this, totalmsg);
        rcvChatMsg.setLayoutManager(mLayoutManager);
        rcvChatMsg.setItemAnimator(new DefaultItemAnimator());
        rcvChatMsg.setAdapter(cAdapter);
        backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These three views share the activity's onClick, which tells them apart by view id.
        addImageView.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        ivAddLocation.setOnClickListener(this);

        // Title is the bookid string, a space, then the booking id as formatted by
        // Utility.cheapFormat.
        String sTitleToWhom = this.getResources().getString(R.string.bookid) + " " + Utility.cheapFormat(bid) ;
        tvtitletowhom.setText(sTitleToWhom);
        chatproname.setText(providername);
        if (!proimg.equals("aa_default_profile_pic.gif") && !proimg.equals("")) {
            Picasso.with(this)
                    .load(proimg)
                    .centerCrop().transform(new CircleTransform())
                    .resize((int) width, (int) height)
                    .into(profileimg);
        }
        // Handles in-app chat notifications. The receiver is registered in onStart and
        // unregistered in onStop.
        intentFilter = new IntentFilter(KEY_CHAT_NOTIFICATION);
        // Turns each chat notification's message and type extras into a partner message at the end
        // of the list.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    setPartnerMessage(intent.getExtras().getString(KEY_MESSAGE), intent.getExtras().getString(KEY_MESSAGE_TYPE));
                }
            }
        };

    }




    /**
     * Adds a partner message stamped with the current local time, with user type "1" against the
     * "2" that sendMessage uses, and plays the alert sound.
     */
    private void setPartnerMessage(String message, String messagetype) {
        MessageData data = new MessageData();
        // Compares today's local day with latestDate; on a new day this message becomes a header
        // and latestDate moves to today.
        if (!latestDate.equals(getDate(Utility.getLocalTimeByUtcDateTime(Utility.date())))) {
            data.setHeader(true);
            latestDate = getDate(Utility.getLocalTimeByUtcDateTime(Utility.date()));
        } else {
            data.setHeader(false);
        }
        data.setCurrentDate(getDate(Utility.getLocalTimeByUtcDateTime(Utility.date())));
        data.setDateTime(getLocalTime(Utility.getLocalTimeByUtcDateTime(Utility.date())));
        data.setMessageId(msgid+"");
        data.setMessageType(messagetype);
        data.setPayload(message);
        data.setUserType("1");
        data.setDeliver("1");
        totalmsg.add(data);
        cAdapter.notifyDataSetChanged();
        scrollToBottom();
        Utility.playAlarmSound(this);
    }

    /**
     * Adds a socket message only when its error code is "2"; any other code leaves the list
     * unchanged.
     */
    private void makechanges(String date,String messageid,String message_type,String payload,String user_type,String deliver,String errorcode) {
        if(errorcode.equals("2")) {
            MessageData data = new MessageData();
            // The header check converts the UTC time to local time before taking the day, so the
            // grouping follows the device's time zone.
            if (!latestDate.equals(getDate(Utility.getLocalTimeByUtcDateTime(date)))) {
                data.setHeader(true);
                latestDate = getDate(Utility.getLocalTimeByUtcDateTime(date));
            } else {
                data.setHeader(false);
            }
            data.setCurrentDate(getDate(date));
            data.setDateTime(getLocalTime(Utility.getLocalTimeByUtcDateTime(date)));
            data.setMessageId(messageid);
            data.setMessageType(message_type);
            data.setPayload(payload);
            data.setUserType(user_type);
            data.setDeliver(deliver);
            totalmsg.add(data);
            cAdapter.notifyDataSetChanged();
            scrollToBottom();


          }
     }


    /**
     * Emits the message on the socket first, then appends it locally with user type "2" and
     * deliver "1" without waiting for any reply; message types are "0" text, "1" image file name,
     * "2" coordinates.
     */
    private void sendMessage(String message, String messageType) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        SocketManager.getInstance().send("Message", socketDataHandler.prepareMessageData(bid, messageType, message), true);
        MessageData data = new MessageData();
        if (!latestDate.equals(getDate(Utility.getLocalTimeByUtcDateTime(Utility.date())))) {
            data.setHeader(true);
            latestDate = getDate(Utility.getLocalTimeByUtcDateTime(Utility.date()));
        } else {
            data.setHeader(false);
        }
        data.setCurrentDate(getDate(Utility.getLocalTimeByUtcDateTime(Utility.date())));
        data.setDateTime(getLocalTime(Utility.getLocalTimeByUtcDateTime(Utility.date())));
        data.setMessageId(msgid+"");
        data.setMessageType(messageType);
        data.setPayload(message);
        data.setUserType("2");
        data.setDeliver("1");
        totalmsg.add(data);
        cAdapter.notifyDataSetChanged();
        scrollToBottom();

            }


    /**
     * Moves to the last index, so the newest message is visible after each append or reload.
     */
    private void scrollToBottom() {
        rcvChatMsg.scrollToPosition(cAdapter.getItemCount() - 1);
    }

    /**
     * Posts the booking id; the result comes back through onApiResponse, whose service tag is the
     * same request address.
     */
    private void getAllMessages() {
        RequestManager.getInstance(this).performPOSTRequest("https://api.chatservice.example/api/public/getallMessages",
                new RequestHandler(this).prepareGetAllMessageParams(bid),null, this, ChattingSocketResponse.class);
    }


    @Override
    public void onApiResponse(String service_tag, GenericResponse data) {
        switch (service_tag) {
            case "https://api.chatservice.example/api/public/getallMessages":
                 chatingSocketResponse = (ChattingSocketResponse) data;
                // Only error number "21" is handled; any other response leaves the list as it was.
                if(chatingSocketResponse.getErrorNumber().equals("21")) {
                    for (int a = 0; a < chatingSocketResponse.getMessages().size(); a++) {
                        // latestDate is not reset before this loop, so grouping continues from
                        // whatever day was last recorded.
                        if (!latestDate.equals(getDate(chatingSocketResponse.getMessages().get(a).getDateTime()))) {
                            chatingSocketResponse.getMessages().get(a).setHeader(true);
                            latestDate = getDate(Utility.getLocalTimeByUtcDateTime(chatingSocketResponse.getMessages().get(a).getDateTime()));
                        } else {
                            chatingSocketResponse.getMessages().get(a).setHeader(false);
                        }
                        // Must run before the next line, which overwrites dateTime with a display
                        // time, and after that the raw timestamp can no longer be parsed.
                        chatingSocketResponse.getMessages().get(a).setCurrentDate(getDate(Utility.getLocalTimeByUtcDateTime(chatingSocketResponse.getMessages().get(a).getDateTime())));
                        chatingSocketResponse.getMessages().get(a).setDateTime(getLocalTime(Utility.getLocalTimeByUtcDateTime(chatingSocketResponse.getMessages().get(a).getDateTime())));
                    }
                    // Replaces the whole list rather than merging, so messages added locally
                    // before the reload disappear unless the server returned them.
                    totalmsg.clear();
                    totalmsg.addAll(chatingSocketResponse.getMessages());
                    cAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onApiError(String service_tag, GenericResponse error) {
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, MenuActivity opens with fragment position 2,
        // so back does not leave the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MenuActivity.class);
            intent.putExtra("load_fragment_position", 2);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.side_slide_in, R.anim.stay_still);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity changes come from a system broadcast, while chat notifications come through
        // LocalBroadcastManager with the KEY_CHAT_NOTIFICATION filter built in initialize.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // The socket is connected before the listener is added, and onStop removes the listener
        // and disconnects in that order.
        SocketManager.getInstance().connectSocket(this);
        SocketManager.getInstance().addListener("Message", this);
        startHeartBeatTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the booking id that onPause cleared, so socket messages for this booking match
        // again.
        if(bid!=null&&!bid.equals(""))
        manager.setCurrentBookingId(bid);
    }

    /**
     * Sends a "CustomerStatus" event with status "1"; it runs on the Timer's background thread.
     */
    public void emitHeartBeat() {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        SocketManager.getInstance().send("CustomerStatus", socketDataHandler.prepareCustomerStatusData("1"));
      }

    @Override
    public void onSocketDataReceived(String tag, Object args) {
        switch (tag) {
            case "Message":
                try {
                    final MessageData messageData;
                    // The payload is parsed from its string form into MessageData.
                    messageData = new Gson().fromJson(args.toString(), MessageData.class);
                    // Messages for other bookings are dropped; after onPause the stored id is
                    // null.
                    if (manager.getCurrentBookingId().equals(messageData.getBookingId())) {
                        runOnUiThread(new Runnable() {
                            public void run()
                            {
                                Utility.playAlarmSound(ChattingActivity.this);
                                // Stored so that later locally added messages reuse this id.
                                msgid = messageData.getMessageId();
                                makechanges(messageData.getDateTime(),messageData.getMessageId(),messageData.getMessageType(),messageData.getPayload(),messageData.getUserType(),messageData.getDeliver(),messageData.getErrorCode());
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any parse or lookup failure is printed and that message is dropped.
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * The first heartbeat fires at once, then every 5000 ms, and a new Timer is created on each
     * onStart.
     */
    private void startHeartBeatTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                emitHeartBeat();
            }
        }, 0, 5000);
    }

    /**
     * Takes the time part after the first space, parsed as HH:mm:ss, and formats it in lower case;
     * for example "14:05:00" becomes "2:05 pm" in an English locale, and a parse failure gives "".
     */
    private String getLocalTime(String dateofentry) {
        String outputtime = "";

        String[] dateTemp = dateofentry.split(" ");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm aa", Locale.getDefault());

        try {
            Date date1 = sdf.parse(dateTemp[1]);
            outputtime = sdf2.format(date1).toLowerCase();
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return outputtime;
    }

    /**
     * Reorders a yyyy-MM-dd timestamp's day, month and year into dd-MM-yyyy; only the date reaches
     * the output, and a parse failure returns "".
     */
    private String getDate(String dateofentry) {
        String outputtime = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        try {
            Date date1 = sdf.parse(dateofentry);
            outputtime = sdf2.format(date1);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return outputtime;
    }


    protected void onStop() {
        // Stopping the timer ends the heartbeat while the screen is hidden; onStart creates a new
        // one.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        unregisterReceiver(networkChangeReceiver);
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addImage:
                openChooserDialog();
                break;

            case R.id.btnSend:
                // Text is trimmed, and only non-empty text is sent, as type "0", after which the
                // field is cleared.
                String sMsg = etMsg.getText().toString().trim();
                // Scrolls first when the input has focus, so the last message is in view.
                if (etMsg.hasFocus()) {
                    scrollToBottom();
                }
                if (!etMsg.getText().toString().trim().equals("")) {
                       sendMessage(sMsg, "0");
                       etMsg.setText("");
                }
                break;

            case R.id.img_add_location:
                Intent locIntent = new Intent(this, ChattingAddressActivity.class);
                // Request code 1 brings the chosen coordinates back to onActivityResult.
                startActivityForResult(locIntent, 1);
                break;
            default:
                break;
        }
    }

    private void uploadToAmazon(File imageFile) {
        // The progress bar stays visible until the upload's success or error callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        String identityPoolId = "YOUR_IDENTITY_POOL_ID";
        UploadAmazonS3.getInstance(
                ChattingActivity.this,
                identityPoolId
        ).Upload_data(
                "example-production/chat_images",
                imageFile,
                new UploadAmazonS3.UploadCallBack() {
                    @Override
                    public void success(String url) {
                        Log.d(ChattingActivity.class.getSimpleName(), url);
                        // Only the text after the last "/" is sent, as type "1"; for example a URL
                        // ending in "/chat_images/abc.jpg" sends "abc.jpg".
                        sendMessage(url.substring(url.lastIndexOf("/") + 1), "1");
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(
                                ChattingActivity.this,
                                R.string.msg_err_upload_image,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
        );
    }

    private void openChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChattingActivity.this);
        builder.setMessage(this.getResources().getString(R.string.selecto_photo));
        // The positive button opens the gallery and the negative button opens the camera.
        builder.setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PickImageUtilities.dispatchPickPictureIntent(ChattingActivity.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The camera's output file is kept, because the result for code 3000 only returns
                // success and needs this file to crop.
                imageFile = PickImageUtilities.dispatchTakePictureIntent(ChattingActivity.this);
            }
        });
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setAppLanguage runs before the result check, so it also runs on cancelled returns.
        setAppLanguage();
        // Cancelled or failed results for all request codes are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // photo taken with the camera
            case 3000:
                // Crops the file that openChooserDialog created for the camera, passed as a
                // content URI.
                if (imageFile != null) {
                    PickImageUtilities.startCropImage(
                            this,
                            PickImageUtilities.getUriFromFile(this, imageFile)
                    );
                }
                break;

            // image picked from the gallery
            case 4000:
                if (data != null) {
                    Uri dataUri = data.getData();
                    // Records the picked image's file path, while cropping works from the original
                    // URI.
                    imageFile = new File(getRealPathFromURI(dataUri));
                    PickImageUtilities.startCropImage(this, dataUri);
                }
                break;

            // cropped image ready for upload
            case 5000:
                // The cropped image's path arrives in the "image" extra and is uploaded when
                // present.
                String imageUrl = data.getStringExtra("image");
                if (imageUrl != null) {
                    uploadToAmazon(new File(imageUrl));
                }
                break;

            case 1:
                // Missing extras default to 0.0; for example, latitude 12.5 and longitude 77.25
                // send "12.5,77.25" as type "2". This case has no break and falls into default,
                // which only breaks.
                double longitude = data.getDoubleExtra("longitude", 0.0);
                double latitude = data.getDoubleExtra("latitude", 0.0);
                String coordinates = latitude + "," + longitude;
                if (etMsg.hasFocus()) {
                    scrollToBottom();
                }
                sendMessage(coordinates, "2");
                etMsg.setText("");

            default:
                break;
        }
    }

    /**
     * Without a cursor or a DATA value (a document provider's URI), the URI's own path is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Only the first row's DATA column is read; the cursor is closed before returning.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = index == -1 ? null : cursor.getString(index);
            cursor.close();
            return result != null ? result : contentUri.getPath();
        }
    }

    @Override
    protected void onPause() {
        // While the id is null, socket messages no longer match this screen. onResume stores it
        // again.
        manager.setCurrentBookingId(null);
        super.onPause();
    }

}
