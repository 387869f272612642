/*
 * Subclass of MainActivity that fills in its dependencies, intent extras and views around the
 * parent's lifecycle, and offers a builder for launching it. onCreate makes its own view-change
 * notifier current and calls init_, which fetches the shared beans, reads the message-detail URL
 * extra and runs afterInject. Only then does the parent's onCreate run. Any later setContentView
 * call fires onViewChanged, which looks up the sliding panel, the drawer and the top menu fragment
 * and then calls afterViews. setIntent reads the extras again, so a new intent that carries the
 * key replaces messageDetailUrl.
 */
package com.valberex.architecture.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel_;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.ValberexUserComponent_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class MainActivity_
  extends MainActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * The same key is used by injectExtras_ and by IntentBuilder_.messageDetailUrl, so the launching
   * side and the receiving side agree on the extra name.
   */
  public final static String MESSAGE_DETAIL_URL_EXTRA = "messageDetailUrl";
  /**
   * Holds the listeners registered while this notifier is current; the setContentView overrides
   * below fire it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap must happen before init_, so that registerOnViewChangedListener attaches this
    // activity to onViewChangedNotifier_ and not to whatever notifier was current; the previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Beans and extras are set before super.onCreate, so the parent's onCreate, and any
    // setContentView it calls, already sees the fields filled.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // onViewChanged reaches views through this HasViews method.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
    userModel = UserModel_.getInstance_(this);
    sessionModel = SessionModel_.getInstance_(this);
    navigationStateModel = NavigationStateModel_.getInstance_(this);
    tripRecordingStateModel = TripRecordingStateModel_.getInstance_(this);
    userLanguageModel = UserLanguageModel_.getInstance_(this);
    dashFragmentAnimator = DashFragmentAnimator_.getInstance_(this);
    overlayFragmentManager = OverlayFragmentManager_.getInstance_(this);
    valberexUserComponent = ValberexUserComponent_.getInstance_(this);
    screenTimeoutSettingStateModel = ScreenTimeoutSettingStateModel_.getInstance_(this);
    userVehicleModel = UserVehicleModel_.getInstance_(this);
    volleyHandler = VolleyHandler_.getInstance_(this);
    headerHelper = HeaderHelper_.getInstance_(this);
    apiKeyModel = ApiKeyModel_.getInstance_(this);
    // Extras are injected before afterInject, so afterInject can already read messageDetailUrl.
    injectExtras_();
    afterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each content-view change runs onViewChanged again, so the view fields are looked up again
    // and afterViews runs once per call.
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

  /**
   * Typical use is MainActivity_.intent(context).start(), as WelcomeActivity does;
   * messageDetailUrl(url) can be chained before start.
   */
  public static MainActivity_.IntentBuilder_ intent(Context context) {
    return new MainActivity_.IntentBuilder_(context);
  }

  public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new MainActivity_.IntentBuilder_(fragment);
  }

  public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new MainActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // findViewById returns null when the layout lacks the id, and a view of another type fails the
    // cast.
    slidingUpPanelLayout = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.slidingUpPanelLayout));
    drawerLayout = ((MainActivityDrawer) hasViews.internalFindViewById(R.id.drawerLayout));
    // Uses the androidx fragment manager, so the top menu must be a support fragment declared with
    // this id.
    topMenuViewFragment = (TopMenuFragment) findSupportFragmentById(R.id.topMenuViewFragment);
    afterViews();
  }

  private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
    return getSupportFragmentManager().findFragmentById(id);
  }

  private void injectExtras_() {
    // With no extras, or without the key, messageDetailUrl keeps its current value instead of
    // being cleared.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(MESSAGE_DETAIL_URL_EXTRA)) {
        messageDetailUrl = extras_.getString(MESSAGE_DETAIL_URL_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Callers that replace the intent get messageDetailUrl refreshed from it; a new intent without
    // the key leaves the old value.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
  {

    /**
     * The constructor sets at most one of these two fields; when both are null the builder
     * launches from its context.
     */
    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, MainActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, or getActivity() gives a null context.
      super(fragment.getActivity(), MainActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), MainActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Priority is support fragment, then platform fragment, then activity, so the result goes
      // back to whichever of them started the launch.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            // lastOptions holds the launch options given to the builder, if any; the
            // support-fragment path above does not pass them.
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot get a result, so requestCode is dropped and
            // the activity is started plainly.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public MainActivity_.IntentBuilder_ messageDetailUrl(String messageDetailUrl) {
      // A null url is still stored under the key, and containsKey is then true, so injectExtras_
      // sets messageDetailUrl to null.
      return super.extra(MESSAGE_DETAIL_URL_EXTRA, messageDetailUrl);
    }

  }

}
