/*
 * Displays a device's name and address and the progress of its firmware update, all driven by
 * presenter calls. The view is declared in XML, so onFinishInflate locates the five children by
 * id, and the presenter methods need that to have happened. Progress starts as an indeterminate
 * bar and switches to a percentage on the first setDfuProgress.
 */
package com.valberex.architecture.view.dfu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment.DfuPresenter;
import com.valberex.architecture.view.BaseView;

import java.util.Locale;

/**
 * The root of view_dfu: the device, and the state and progress of its firmware update.
 */
public class DfuView extends BaseView implements DfuPresenter {
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvUpdateState;
    private TextView tvProgress;
    private ProgressBar pbProgress;

    public DfuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // super comes first, then the lookups: the children exist once inflation of the XML has
        // finished.
        super.onFinishInflate();
        tvName = findViewById(R.id.tvName);
        tvAddress = findViewById(R.id.tvAddress);
        tvUpdateState = findViewById(R.id.tvUpdateState);
        tvProgress = findViewById(R.id.tvProgress);
        pbProgress = findViewById(R.id.pbProgress);
    }

    @Override
    public void showDeviceInfo(String name, String address) {
        tvName.setText(name);
        tvAddress.setText(address);
    }

    @Override
    public void showDfuStarting() {
        tvUpdateState.setText(R.string.text_starting_update);
        // The bar stays indeterminate until the first percentage arrives; setDfuProgress turns
        // that off.
        pbProgress.setIndeterminate(true);
    }

    @Override
    public void showDfuStarted() {
        tvUpdateState.setText(R.string.text_updating);
    }

    @Override
    public void showDfuCompleted() {
        tvUpdateState.setText(R.string.text_dfu_completed);
        // Reuses setDfuProgress so the bar and the text both read 100.
        setDfuProgress(100);
    }

    @Override
    public void setDfuProgress(int percent) {
        pbProgress.setIndeterminate(false);
        pbProgress.setProgress(percent);
        // %% is a literal percent sign, so 42 is shown as "42 %".
        tvProgress.setText(String.format(Locale.getDefault(), "%d %%", percent));
    }
}
