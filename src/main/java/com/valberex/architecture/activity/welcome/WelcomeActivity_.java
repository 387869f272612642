/*
 * Wires up WelcomeActivity. onCreate sets the model listener binder, the network state model and
 * the initial login handler before super.onCreate. Each setContentView overload notifies this
 * activity's notifier, whose listener calls afterViews. This class never sets a layout itself, so
 * afterViews runs only when the parent sets content. The intent builder starts the screen without
 * any extras.
 */
package com.valberex.architecture.activity.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.user.login.InitialLoginHandler_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class WelcomeActivity_
  extends WelcomeActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // With this activity's notifier in place, the registration in init_ goes to it. The previous
    // notifier is restored after super.onCreate, so anything registered during the parent's
    // onCreate also lands on this one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // The beans are set before super.onCreate, which builds the view and binds the models.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
    networkStateModel = NetworkStateModel_.getInstance_(this);
    initialLoginHandler = InitialLoginHandler_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // afterViews runs again each time content is set, not only the first time.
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

  public static WelcomeActivity_.IntentBuilder_ intent(Context context) {
    return new WelcomeActivity_.IntentBuilder_(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    afterViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<WelcomeActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, WelcomeActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Only an Activity gets the request code back through its result. Any other context just
      // starts the intent, and requestCode is dropped.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }
  }

}
