/*
 * Wires up the firmware-update activity. It injects the system Bluetooth manager and the shared
 * model singletons, reads the update-info extra, binds the layout's views and the update button,
 * then calls the superclass's afterExtras and afterViews hooks. The order in onCreate makes this
 * work: injection and extras happen before super.onCreate, and setContentView, called after the
 * notifier is restored, triggers onViewChanged. The nested IntentBuilder_ builds the Intent
 * carrying a VehicleUpdateInfo and starts the activity from a context, a platform fragment or a
 * support fragment.
 */
package com.valberex.architecture.activity.dfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.vehicle.domain.VehicleUpdateInfo;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class DfuActivity_
  extends DfuActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra key shared by the builder's vehicleUpdateInfo method and injectExtras_, so both sides
   * read and write the same name.
   */
  public final static String VEHICLE_UPDATE_INFO_EXTRA = "vehicleUpdateInfo";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While this activity's notifier is current, beans created in init_ register with it; the
    // previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // init_ runs first, so the injected beans and the extra are in place when the superclass's
    // onCreate runs.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The overridden setContentView notifies this activity's own notifier, which calls
    // onViewChanged and through it afterViews.
    setContentView(R.layout.activity_dfu);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The lookup onViewChanged uses; it returns null for an id missing from the current layout.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Registers this activity so the notification sent from setContentView reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    bluetoothManager = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE));
    simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
    vehicleUpdateInfoModel = VehicleUpdateInfoModel_.getInstance_(this);
    updateInProgressModel = UpdateInProgressModel_.getInstance_(this);
    stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(this);
    nrfblFirmwareVersionNumberModel = NRFBlFirmwareVersionNumberModel_.getInstance_(this);
    moduleTypeNumberModel = ModuleTypeNumberModel_.getInstance_(this);
    nrfFirmwareVersionNumberModel = NRFFirmwareVersionNumberModel_.getInstance_(this);
    // Extras are read last, after the models are set, so afterExtras can already use them.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies, so replacing the content binds the views again and
    // runs afterViews again.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static DfuActivity_.IntentBuilder_ intent(Context context) {
    return new DfuActivity_.IntentBuilder_(context);
  }

  public static DfuActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new DfuActivity_.IntentBuilder_(fragment);
  }

  public static DfuActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new DfuActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field is looked up by id in the content just set; an id missing from the layout leaves
    // its field null.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
    tvProgress = ((TextView) hasViews.internalFindViewById(R.id.tvProgress));
    tvFirmware = ((TextView) hasViews.internalFindViewById(R.id.tvFirmware));
    tvSize = ((TextView) hasViews.internalFindViewById(R.id.tvSize));
    tvUpdateState = ((TextView) hasViews.internalFindViewById(R.id.tvUpdateState));
    bUpdate = ((Button) hasViews.internalFindViewById(R.id.bUpdate));
    pbProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pbProgress));
    waiting_progress = ((ProgressBar) hasViews.internalFindViewById(R.id.waiting_progress));
    vProgress = hasViews.internalFindViewById(R.id.vProgress);
    // The click listener is attached only when the layout has the button.
    if (bUpdate != null) {
      bUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DfuActivity_.this.bUpdateClicked();
        }
      });
    }
    afterViews();
  }

  private void injectExtras_() {
    // An activity started with no extras at all skips both the assignment and afterExtras.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(VEHICLE_UPDATE_INFO_EXTRA)) {
        vehicleUpdateInfo = (VehicleUpdateInfo) extras_.getSerializable(VEHICLE_UPDATE_INFO_EXTRA);
      }
      // afterExtras runs whenever there is an extras bundle, whether or not it holds the update
      // info, so vehicleUpdateInfo can still be null there.
      afterExtras();
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A replacement intent reads the extra again and calls afterExtras again; if the new intent
    // lacks the key, the field keeps its earlier value.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DfuActivity_.IntentBuilder_>
  {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, DfuActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, since its activity is the context the intent is built with.
      super(fragment.getActivity(), DfuActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), DfuActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The most specific starter wins: support fragment, then platform fragment, then an activity
      // context. A plain context cannot receive a result, so there the activity is started without
      // the request code.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public DfuActivity_.IntentBuilder_ vehicleUpdateInfo(VehicleUpdateInfo vehicleUpdateInfo) {
      // Stores the update info under the shared key that injectExtras_ reads back.
      return super.extra(VEHICLE_UPDATE_INFO_EXTRA, vehicleUpdateInfo);
    }

  }

}
