/*
 * Shows the user's saved payment cards in a list, lets them add a card through the PayMob Accept
 * SDK screen, and lets them remove a card or pick one. Every server call goes through
 * RequestManager with this fragment as listener, and onApiResponse routes each reply by its exact
 * URL string. Adding runs as a chain: an SDK token request, then PayActivity, then its result in
 * onActivityResult, then the addCard request, then either a list reload or a jump to MenuActivity.
 * Removal stores the card's ID and position before the request, and the response handler uses them
 * to drop the row.
 */
package com.dallarex.customer.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.paymob.acceptsdk.PayActivity;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.CreditCardsActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.Card;
import com.dallarex.customer.model.CardsResponse;
import com.dallarex.customer.model.SDKTokenResponse;
import com.dallarex.customer.utility.SessionManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PaymentListFragment extends Fragment implements UIOnResponseListener, OnAddCardClickListener,
        OnCardClickListener, OnDeleteCardClickListener {


    /**
     * Static, so it is shared by every instance of this fragment. A successful removeCard response
     * sets it to true, and onResume then fetches the list again.
     */
    public static boolean shouldRefresh;
    private RecyclerView rvCardList;
    private LinearLayoutManager linearLayoutManager;
    private ConstraintLayout cnstPayment;
    private CardListAdapter adapter;
    /**
     * Set in the delete dialog before the removeCard request. It is read when that request's
     * response arrives, so only one deletion should be in flight at a time.
     */
    private String deletedCardID;
    TextView tvAllInfo, tvChargedCredit, toolbarhometxv, tveditbarhometxv, youraddress, yourlocation;
    /**
     * Starts as an empty list. After a non-empty getCards reply it becomes the response's own list
     * object, so it shares items, including the trailing placeholder, with the adapter.
     */
    private List<Card> cardList;
     SessionManager manager;
     ImageView tolbarhomelogo;
    private View view;
    /**
     * Row index of the card being deleted, taken with indexOf from cardList. It is passed to
     * adapter.removeItem when removeCard succeeds.
     */
    int DeletedCardPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because the fragment's activity is already
        // attached by onCreate.
        manager = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_fragment, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already fetches the cards through initialize. This check adds a refetch
        // whenever the fragment resumes after a deletion, for example on returning from
        // DeleteCardActivity.
        if (shouldRefresh) {
            callGetAllCardsApi();
        }
    }

    private void initialize(View view) {
        rvCardList = view.findViewById(R.id.cards_list_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvCardList.setLayoutManager(linearLayoutManager);
        cnstPayment = view.findViewById(R.id.cnst_payment);
        cardList = new ArrayList<>();
        // Starts the first card fetch as soon as the views exist. The reply arrives later in
        // onApiResponse and fills rvCardList.
        callGetAllCardsApi();

        // Only when hosted by MenuActivity does it retitle the shared toolbar and hide that
        // activity's logo, edit label, image frame and address views. Other hosts keep their own
        // toolbar untouched.
        if (getActivity() instanceof MenuActivity) {
            toolbarhometxv = getActivity().findViewById(R.id.toolbarhometxv);
            yourlocation = getActivity().findViewById(R.id.yourlocation);
            youraddress = getActivity().findViewById(R.id.youraddress);
            RelativeLayout imageframelayout = getActivity().findViewById(R.id.imageframelayout);
            toolbarhometxv.setVisibility(View.VISIBLE);
            toolbarhometxv.setText(getResources().getString(R.string.Payment));
            tolbarhomelogo = getActivity().findViewById(R.id.tolbarhomelogo);
            tolbarhomelogo.setVisibility(View.GONE);
            tveditbarhometxv = getActivity().findViewById(R.id.tveditbarhometxv);
            tveditbarhometxv.setVisibility(View.GONE);
            imageframelayout.setVisibility(View.GONE);
            youraddress.setVisibility(View.GONE);
            yourlocation.setVisibility(View.GONE);

        }

        tvChargedCredit = this.view.findViewById(R.id.tv_your_credit);
        tvAllInfo = this.view.findViewById(R.id.tv_all_info);

    }

    /**
     * Public so outside code can reload the list. The reply is parsed as CardsResponse and handled
     * by callGetCardServiceResponse.
     */
    public void callGetAllCardsApi() {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.customer-app.example/api/public/getCards",
                new RequestHandler(getActivity()).prepareGetCardParams(), null, PaymentListFragment.this, CardsResponse.class);
    }

    /**
     * Issued by addCard. Its reply supplies the billing data and payment key that
     * startPayActivityNoToken hands to PayActivity.
     */
    private void callGetSDKTokenApi() {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.customer-app.example/api/public/sdkToken",
                new RequestHandler(getActivity()).prepareGetSDKTokenParams(), null, PaymentListFragment.this, SDKTokenResponse.class);
    }

    /**
     * Receives the token, masked number and card subtype that PayActivity returned, and registers
     * that card with the server.
     */
    private void callAddCardApi(String token, String mask, String type) {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.customer-app.example/api/public/addCard",
                new RequestHandler(getActivity()).prepareAddCardParams(token, mask, type), null, PaymentListFragment.this, GenericResponse.class);
    }

    private void handleAddCardApiResponse(GenericResponse response) {
        // Only errorNumber "50" takes the success path. Any other value shows the server's message
        // in a toast and leaves the list as it is.
        if (response.getErrorNumber().equals("50")){
            // If the hosting activity was started with show_skip true, the user goes straight to
            // MenuActivity. CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return
            // here.
            if (getActivity().getIntent().getExtras()!=null&&getActivity().getIntent().getExtras().getBoolean("show_skip",false)){
                Intent intent=new Intent(getActivity(), MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                callGetAllCardsApi();
            }

        } else {
            Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With errorFlag "0", each card gets a logo from its type and a placeholder is appended. For
     * example, two cards from the server become three rows, the last with ID "-1". With any other
     * flag, the adapter gets the response list unchanged: no logos and no placeholder.
     */
    public void callGetCardServiceResponse(CardsResponse response) {
        if (response.getErrorFlag().equals("0")) {
            if (response.getCards().size() > 0) {
                for (Card card : response.getCards()
                        ) {
                    card.setImage(getCreditCardLogo(card.getType()));
                }
                // From here on, cardList and the adapter hold the same list object. The removeCard
                // handler relies on this when it uses DeletedCardPosition from cardList as the
                // adapter's row index.
                this.cardList = response.getCards();
            }
            // trailing placeholder entry used by the adapter for the "add card" item
            Card card = new Card();
            card.setId("-1");
            response.getCards().add(card);
            adapter = new CardListAdapter(getActivity(), response.getCards(), PaymentListFragment.this, this, this);
            adapter.notifyDataSetChanged();
            rvCardList.setAdapter(adapter);
        } else {
            adapter = new CardListAdapter(getActivity(), response.getCards(), PaymentListFragment.this, this, this);
            adapter.notifyDataSetChanged();
            rvCardList.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        // Cancels pending getCards and addCard requests so their replies do not reach a stopped
        // fragment. sdkToken and removeCard requests are not cancelled here.
        RequestManager.getInstance(getActivity()).cancelAllRequestsByUrl("https://api.customer-app.example/api/public/getCards");
        RequestManager.getInstance(getActivity()).cancelAllRequestsByUrl("https://api.customer-app.example/api/public/addCard");
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the startActivityForResult call in startPayActivityNoToken. Only
        // result code 8 with non-null data leads to the addCard request.
        if (requestCode == 10 && resultCode == 8 && data != null) {
            Bundle data_obtained = data.getExtras();
            callAddCardApi(data_obtained.getString("token"), data_obtained.getString("masked_pan"),
                    data_obtained.getString("card_subtype"));
        }

    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Each case label must match, character for character, the URL used in the matching
        // performPOSTRequest call. A reply whose URL matches no label is ignored.
        switch (url) {
            case "https://api.customer-app.example/api/public/getCards":
                callGetCardServiceResponse((CardsResponse) response);
                break;
            case "https://api.customer-app.example/api/public/addCard":
                handleAddCardApiResponse(response);
                break;
            case "https://api.customer-app.example/api/public/sdkToken":
                startPayActivityNoToken((SDKTokenResponse) response);
                break;
            case "https://api.customer-app.example/api/public/removeCard":
                Toast.makeText(getActivity(), getResources().getString(R.string.card_removed), Toast.LENGTH_SHORT).show();
                shouldRefresh = true;
                // Removes the row first, then deletes every cardList entry whose ID equals
                // deletedCardID.
                adapter.removeItem(DeletedCardPosition);
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).getId().equals(deletedCardID)) {
                        cardList.remove(i);
                    }
                }
                break;

        }
    }

    public void callDeleteCardAPI(String cardId) {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.customer-app.example/api/public/removeCard",
                new RequestHandler(getActivity()).prepareRemoveCardParams(cardId), null, this, GenericResponse.class);
    }

    @Override
    public void addCard() {
        callGetSDKTokenApi();
    }

    /**
     * Launches the SDK card-entry screen with save-card shown and checked by default and input
     * alerts on. The screen's result comes back through onActivityResult under request code 10.
     */
    private void startPayActivityNoToken(SDKTokenResponse sdkResponse) {
        Intent intent = new Intent(getActivity(),
                PayActivity.class);
        putNormalExtras(intent, sdkResponse);
        // whether the "save card" option is checked by default in the SDK screen
        intent.putExtra("save_card_default", true);
        // whether the SDK shows alerts for invalid user input
        intent.putExtra("show_alerts", true);

        // whether the SDK shows the "save card" option
        intent.putExtra("show_save_card", true);
        // The theme colour is passed as a packed colour int.
        intent.putExtra("theme_color", 0x8033B5E5);
        startActivityForResult(intent, 10);
    }

    /**
     * Copies each billing field and the payment key from the sdkToken reply into the keys
     * PayActivity reads. getBillingData is called once for each field.
     */
    private void putNormalExtras(Intent intent, SDKTokenResponse sdkResponse) {
        intent.putExtra("first_name", sdkResponse.getBillingData().getFirstName());
        intent.putExtra("last_name", sdkResponse.getBillingData().getLastName());
        intent.putExtra("email", sdkResponse.getBillingData().getEmail());
        intent.putExtra("phone_number", sdkResponse.getBillingData().getPhoneNumber());
        intent.putExtra("building", sdkResponse.getBillingData().getBuilding());
        intent.putExtra("floor", sdkResponse.getBillingData().getFloor());
        intent.putExtra("apartment", sdkResponse.getBillingData().getApartment());
        intent.putExtra("city", sdkResponse.getBillingData().getCity());
        intent.putExtra("state", sdkResponse.getBillingData().getState());
        intent.putExtra("country", sdkResponse.getBillingData().getCountry());
        intent.putExtra("postal_code", sdkResponse.getBillingData().getPostalCode());
        intent.putExtra("payment_key", sdkResponse.getPaymentKey());
    }

    @Override
    public void onDeleteCard(Card deletedCard) {
        // setCancelable(false) means the dialog cannot be dismissed with Back or an outside tap.
        // The user must press one of its two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setMessage(R.string.msg_delete_card_confirmation)
                .setCancelable(false)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Stored before the request so that the removeCard response handler can
                        // find the card in cardList and its row in the adapter (the same list).
                        deletedCardID = deletedCard.getId();
                        DeletedCardPosition = cardList.indexOf(deletedCard);
                        callDeleteCardAPI(deletedCard.getId());
                    }
                })
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Failed requests from any endpoint get no handling here, so for example a failed removeCard
     * leaves the list unchanged.
     */
    @Override
    public void onApiError(String url, GenericResponse response) {

    }

    @Override
    public void onCardClick(Card card) {
        // Outside CreditCardsActivity this screen acts as a card picker. It returns the tapped
        // card to the caller and closes. Inside CreditCardsActivity a tap opens the card's details.
        if(!(getActivity() instanceof CreditCardsActivity)) {
            Intent i = new Intent();
            i.putExtra("cardNo", card.getLast4());
            i.putExtra("cardID", card.getId());
            i.putExtra("cardImage", card.getImage());

            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } else {
            // The logo Bitmap is sent as PNG bytes in an Intent extra. PNG is lossless, so the
            // quality argument 100 has no effect.
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            card.getImage().compress(Bitmap.CompressFormat.PNG, 100, image);
            // The number shown is masked apart from the last four digits, so last4 "4242" becomes
            // "**** **** **** 4242".
            startActivity(new Intent(getActivity(), DeleteCardActivity.class).putExtra("NUM", "**** **** **** " + card.getLast4())
                    .putExtra("ID", card.getId()).putExtra("IMG", image.toByteArray()));
        }
    }

    private Bitmap getCreditCardLogo(String cardType) {
        Bitmap drawable;
        // The card type is lower-cased before matching, so "VISA" and "Visa" both pick the visa
        // image. A null type would throw here, so every Card needs a type. Unmatched types get the
        // generic cc_back image.
        switch (cardType.toLowerCase()) {
            case "visa":
                drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.visa)).getBitmap();

                break;
            case "american express":
                drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.amex)).getBitmap();
                break;
            case "discover":
                drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.amex_back)).getBitmap();
                break;
            case "mastercard":
                drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.master_card)).getBitmap();
                break;
            default:
                drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.cc_back)).getBitmap();
                break;
        }
        return drawable;
    }
}
