/*
 * Runs the file-transfer home screen: onCreateView wires five views to onClick and lets the root
 * view take focus so onKey sees the back key. Each click opens another activity; the receive
 * button may first show a dialog, and the send and receive launches record statistics events
 * through recordEvent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.file.free.BaseFragment;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.activity.CreateNetActivity;
import com.my.file.free.function.transfer.activity.FilemanagerActivity;
import com.my.file.free.function.transfer.activity.InviteFriendActivity;
import com.my.file.free.function.transfer.activity.PersonalInformationActivity;
import com.my.file.free.function.transfer.activity.TransferRecordActivity;
import com.my.file.free.function.transfer.widget.ConfirmDialog2;
import com.my.file.free.function.webshare.util.NetworkUtil;
import com.my.file.free.home.MainActivity;

public class TransferFragment extends BaseFragment implements Callbacks.FailureCallback, View.OnClickListener, View.OnKeyListener {
    /**
     * Built in onCreate with this fragment as the view and a new TransferModelImpl as the model.
     */
    private Callbacks.ConfirmCallback presenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new TransferPresenterImpl(this,new TransferModelImpl());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Focus in touch mode plus requestFocus makes the root view the focused view, so key
        // events reach the OnKeyListener; without focus onKey would not run.
        fragmentView.setFocusableInTouchMode(true);
        fragmentView.requestFocus();
        fragmentView.setOnKeyListener(this);
        fragmentView.findViewById(R.id.iv_send).setOnClickListener(this);
        fragmentView.findViewById(R.id.iv_receive).setOnClickListener(this);
        fragmentView.findViewById(R.id.tv_tips).setOnClickListener(this);
        fragmentView.findViewById(R.id.iv_history).setOnClickListener(this);
        fragmentView.findViewById(R.id.preson).setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key on ACTION_UP is handled; its ACTION_DOWN and all other keys return
        // false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    if ((activity instanceof MainActivity) && ((MainActivity) activity).handleBackPress()) {
                        return true;
                    }
                    // When handleBackPress declines, MainActivity switches to its category tab and
                    // consumes the key; any other host activity is finished, and the method then
                    // returns false.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showCategoryTab();
                        return true;
                    } else {
                        getActivity().finish();
                    }
                }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the send and receive paths record events; the other three cases just start an
        // activity.
        switch (v.getId()) {
            case R.id.tv_tips:
                startActivity(new Intent(getContext(), InviteFriendActivity.class));
                break;
            case R.id.preson:
                startActivity(new Intent(getContext(), PersonalInformationActivity.class));
                break;
            case R.id.iv_history:
                Intent historyIntent = new Intent(getContext(), TransferRecordActivity.class);
                historyIntent.putExtra(TransferRecordActivity.PARAM_INDEX, 2);
                startActivity(historyIntent);
                break;
            case R.id.iv_send:
                Intent selectIntent = new Intent(getActivity(), FilemanagerActivity.class);
                selectIntent.putExtra("action_from", 0);
                startActivity(selectIntent);
                recordEvent("c000_trans_send1");
                break;
            case R.id.iv_receive:
                // The dialog appears only when the TransferPrefs flag is set and NetworkUtil
                // reports mobile data on; if either is false the create-net page opens at once.
                if (TransferPrefs.isCloseMobileData(TheApplication.getInstance()) && NetworkUtil.isMobileDataOn(getContext())) {
                    showMobileDataDialog();
                } else {
                    openCreateNetPage();
                }
                break;
        }
    }

    /**
     * Both buttons read the tick box when clicked; if it is selected they store false through
     * setCloseMobileData, the flag onClick checks, before acting.
     */
    private void showMobileDataDialog() {
        View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.suggest_turn_off_mobile_data, null);
        ((MyFiletransfer) dialogContent.findViewById(R.id.tv_msg_content)).setTextCustom(R.string.dialog_ask_mobile_data_content);
        ((MyFiletransfer) dialogContent.findViewById(R.id.tv_content)).setTextCustom(R.string.dialog_ask_mobile_datamore_ask_message);
        // The image view serves as the tick box: its selected state flips on each click.
        final ImageView checkBox = (ImageView) dialogContent.findViewById(R.id.iv_check);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance()
                .setTitleRes(R.string.dialog_ask_mobile_data_title)
                .setCancelButton(R.string.dialog_ask_mobile_data_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel continues into openCreateNetPage, so the receive flow still
                        // proceeds.
                        if (checkBox.isSelected()) {
                            TransferPrefs.setCloseMobileData(TheApplication.getInstance(), false);
                        }
                        openCreateNetPage();
                    }
                })
                .setConfirmButton(R.string.dialog_ask_mobile_data_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isSelected()) {
                            TransferPrefs.setCloseMobileData(TheApplication.getInstance(), false);
                        }
                        // Confirm opens the system data roaming settings screen instead of the
                        // create-net page.
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(intent);
                    }
                });
        dialog.setContentView(dialogContent);
        dialog.show(getActivity().getSupportFragmentManager(), "ask");
    }

    /**
     * Common end of the receive path, reached from onClick or the dialog's cancel button; the
     * event is recorded only after startActivity is called.
     */
    private void openCreateNetPage() {
        Intent createNetPageIntent = new Intent(getActivity(), CreateNetActivity.class);
        createNetPageIntent.putExtra("connection_entry", 2);
        startActivity(createNetPageIntent);
        recordEvent("c000_trans_rec1");
    }

    /**
     * Only operateId is set on the new StatisticsBean before it is passed to
     * StatisticsReporter.reportStatistics.
     */
    private void recordEvent(String resultType) {
        StatisticsBean event = StatisticsBean.create();
        event.operateId = resultType;
        StatisticsReporter.reportStatistics(event);
    }
}
