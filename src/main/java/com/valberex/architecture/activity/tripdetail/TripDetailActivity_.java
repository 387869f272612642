/*
 * Wires up TripDetailActivity. onCreate injects the model listener binder and the tripDetailUrl
 * extra, then inflates activity_trip_details. Each setContentView overload notifies this
 * activity's notifier, whose listener calls afterViews. The static intent method returns a builder
 * that stores the URL under TRIP_DETAIL_URL_EXTRA, which is the key injectExtras_ reads back.
 */
package com.valberex.architecture.activity.tripdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class TripDetailActivity_
  extends TripDetailActivity
  implements HasViews, OnViewChangedListener
{

  public final static String TRIP_DETAIL_URL_EXTRA = "tripDetailUrl";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // With this activity's notifier swapped in, the registerOnViewChangedListener call in init_
    // registers on it. The previous notifier is put back once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // The beans and the extra are set before super.onCreate; the layout follows it.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after super.onCreate has finished, so afterViews runs with the beans
    // and the extra already in place.
    setContentView(R.layout.activity_trip_details);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    simpleModelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
    injectExtras_();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Without the extra, tripDetailUrl keeps the value it already had. A key that is present but
    // holds null still sets the field to null.
    if (extras_ != null && extras_.containsKey(TRIP_DETAIL_URL_EXTRA)) {
      tripDetailUrl = extras_.getString(TRIP_DETAIL_URL_EXTRA);
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after the content is set lets afterViews find the new views. Every call to any
    // overload runs afterViews again.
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

  public static TripDetailActivity_.IntentBuilder_ intent(Context context) {
    return new TripDetailActivity_.IntentBuilder_(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    afterViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<TripDetailActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, TripDetailActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Only an Activity can receive a result, so only then is requestCode passed on. Any other
      // context starts the intent plainly and drops requestCode.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

    public TripDetailActivity_.IntentBuilder_ tripDetailUrl(String tripDetailUrl) {
      return super.extra(TRIP_DETAIL_URL_EXTRA, tripDetailUrl);
    }
  }

}
