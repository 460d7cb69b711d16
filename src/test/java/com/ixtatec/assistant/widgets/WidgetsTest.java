package com.ixtatec.assistant.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared widgets show one state at a time and hand taps to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingViewAnimatesThenOffersRetryOnFailure() {
        LoadingView view = new LoadingView(activity);
        ImageView icon = (ImageView) view.findViewById(R.id.gifImageView);
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        assertEquals(activity.getString(R.string.str_loading), ((TextView) view.findViewById(R.id.loadingText)).getText().toString());

        final int[] retries = {0};
        view.setRetryListener(new LoadingView.LoadingListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        view.setLoadingType(LoadingView.LOADING_TYPE_FAILED);
        View retry = view.findViewById(R.id.retryBtn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, retries[0]);

        view.setLoadingType(LoadingView.LOADING_TYPE_SUCCESS);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void loadMoreFooterShowsOnlyTheCurrentMode() {
        LoadingMoreView footer = new LoadingMoreView(activity);
        footer.setDisplayMode(LoadingMoreView.DISPLAY_MODE_FAILED);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.load_more_layout).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.load_finish_layout).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void textDialogShowsItsMessageAndReportsConfirm() {
        CustomDialog dialog = new CustomDialog(activity, CustomDialog.DialogType.TextDialogMsgOne, "No", "Yes");
        final boolean[] confirmed = {false};
        dialog.setListener(new CustomDialog.ButtonClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }
        });
        dialog.setTextMsg("Delete the save?");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_msg_first).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.icon_msg_container).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.text_msg_second).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(confirmed[0]);
    }

    @Test
    public void openOnAnInstalledDefaultTypeEntryLaunchesItOnce() {
        GameDownloadButton button = new GameDownloadButton(activity);
        DownloadInfo.DataBean.GameListBean bean = new DownloadInfo.DataBean.GameListBean();
        bean.setFileType(0);
        bean.setGameId(7);
        bean.setPackgeName(activity.getPackageName());
        bean.setDownloadStatus(105);
        button.updateUi(bean);
        button.findViewById(R.id.open).performClick();
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
