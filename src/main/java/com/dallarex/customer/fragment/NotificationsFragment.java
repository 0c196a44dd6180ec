/*
 * Shows a paged list of promotion messages in a RecyclerView, fetching pages by POST from one
 * endpoint and putting messages pushed in through a local broadcast at the top. onStart asks for
 * the first page when the list is empty, and the scroll listener asks for the next page when the
 * last row shows, guarded by lastLoadedPage and previousPage. onApiResponse appends each new
 * non-empty page and removes the listener once the last page is in. The broadcast receiver is
 * registered only between onResume and onPause, and onStop cancels outstanding requests so no
 * response is handled while stopped.
 */
package com.dallarex.customer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.NotificationsRecyclerAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.Notification;
import com.dallarex.customer.model.NotificationsResponse;
import com.dallarex.customer.utility.NotificationUtils;
import com.dallarex.customer.utility.SessionManager;

import java.util.LinkedList;
import java.util.List;

public class NotificationsFragment extends Fragment implements UIOnResponseListener {

    private static final String NOTIFICATIONS_URL = "https://api.booking.example/api/public/promotionMessages";

    private List<Notification> notificationsList = new LinkedList<>();
    private RecyclerView recyclerView;
    private NotificationsRecyclerAdapter recyclerAdapter;
    /**
     * Highest page number already added to the list. It starts at 0, so the first request asks for
     * page 1, and only a non-empty page with a higher number advances it.
     */
    private int lastLoadedPage;
    /**
     * Page number that was current when the scroll listener last sent a request. While it equals
     * lastLoadedPage, scrolling sends nothing, so one request goes out per value of
     * lastLoadedPage. If that page comes back empty, scrolling sends no further requests; if it
     * fails or is dropped, this is reset to -1 and the next scroll to the end asks again.
     */
    private int previousPage;
    private RecyclerView.OnScrollListener onScrollListener;
    private LinearLayout noNotificationLayout;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Replaced in onViewCreated by a filter for the action "1", which is the filter the receiver
     * is registered with.
     */
    IntentFilter intentFilter = new IntentFilter();
    private SessionManager sessionManager;


    public NotificationsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getContext());
        // Clear all notifications.
        NotificationUtils.clearNotifications(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar();
        noNotificationLayout = view.findViewById(R.id.lin_no_notification);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        /*load the next page once the last item is visible*/
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // This runs on every scroll step while the last adapter row is visible, so the
                // guard below keeps it to one request per loaded page. Example: after page 1
                // loads, lastLoadedPage is 1 and previousPage is 0, so page 2 is requested once
                // and previousPage becomes 1.
                if (linearLayoutManager.findLastVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1)) {
                    if (previousPage != lastLoadedPage) {
                        previousPage = lastLoadedPage;
                        sendNotificationRequest(lastLoadedPage + 1);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        // The list and adapter belong to the fragment, not the view, so when the view is rebuilt
        // after coming back from the back stack, the existing adapter and loaded rows are reused.
        recyclerView.setAdapter(recyclerAdapter != null ? recyclerAdapter : (recyclerAdapter = new NotificationsRecyclerAdapter(getContext(), notificationsList)));
        intentFilter = new IntentFilter("1");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A pushed message goes above the paged rows, with a "seconds ago" label in
                    // place of its date.
                    Notification reference = intent.getExtras().getParcelable("notification_item");
                    reference.setDate(getString(R.string.sec_ago));
                    notificationsList.add(0, reference);
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
        };
    }


    private void initToolBar() {
        if (getActivity() instanceof MenuActivity) {

            final TextView tb_stat = getActivity().findViewById(R.id.toolbarhometxv);
            final View tv_your_location = getActivity().findViewById(R.id.yourlocation);
            final View tv_your_address = getActivity().findViewById(R.id.youraddress);
            RelativeLayout rlIcon = getActivity().findViewById(R.id.imageframelayout);

            tb_stat.setVisibility(View.VISIBLE);
            tb_stat.setText(getResources().getString(R.string.notifications));
            getActivity().findViewById(R.id.tolbarhomelogo).setVisibility(View.GONE);
            getActivity().findViewById(R.id.tveditbarhometxv).setVisibility(View.GONE);
            rlIcon.setVisibility(View.GONE);
            tv_your_address.setVisibility(View.GONE);
            tv_your_location.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an empty list triggers a load, so returning to a filled list does not fetch again.
        // With lastLoadedPage still 0, this asks for page 1.
        if (notificationsList.size() == 0) {
            sendNotificationRequest(lastLoadedPage + 1);
        }
    }

    @Override
    public void onStop() {
        // Drops pending page requests so no response is handled after the fragment stops. A
        // dropped page is asked for again at the next scroll to the end.
        RequestManager.getInstance(getContext()).cancelAllRequestsByUrl(NOTIFICATIONS_URL);
        previousPage = -1;
        super.onStop();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so pushed messages are added only while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }

    private void sendNotificationRequest(int currentpage) {
        // The result comes back to onApiResponse or onApiError on this fragment, matched by the
        // URL.
        RequestManager.getInstance(getActivity()).performPOSTRequest(NOTIFICATIONS_URL, new RequestHandler(getActivity()).prepareNotificationsParams(currentpage), null, NotificationsFragment.this, NotificationsResponse.class);
    }

    @Override
    public void onApiResponse(String requestUrl, GenericResponse response) {
        switch (requestUrl) {
            case NOTIFICATIONS_URL:
                NotificationsResponse notifications = (NotificationsResponse) response;
                // Any response for this URL zeroes the stored unread count and asks the host
                // activity to redraw its badge. This cast requires the host to be MenuActivity.
                sessionManager.setUnReadNotifications(0);
                ((MenuActivity) getActivity()).refreshNotificationBadge();
                // Pages numbered at or below lastLoadedPage and empty pages are ignored, so
                // repeated or stale responses add no duplicate rows.
                if (notifications.getCurrentPage() > lastLoadedPage) {
                    if (notifications.getData() != null && notifications.getData().size() > 0) {
                        lastLoadedPage = notifications.getCurrentPage();
                        notificationsList.addAll(notifications.getData());
                        this.recyclerAdapter.notifyDataSetChanged();
                    }
                }
                // Once the last page is loaded, the listener is removed and scrolling sends no
                // more requests. Example: with lastPage 3, this happens after page 3 is added.
                if (notifications.getLastPage() == lastLoadedPage) {
                    recyclerView.removeOnScrollListener(onScrollListener);
                }
                // Switches to the empty-state layout only when nothing at all has been loaded.
                if (notificationsList.size() == 0) {
                    noNotificationLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noNotificationLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
        }

    }

    @Override
    public void onApiError(String requestUrl, GenericResponse error) {
        // The failed page is asked for again at the next scroll to the end.
        previousPage = -1;
    }
}
