/*
 * Tests framework pieces shared by the app's screens. UserUnitsModel keeps the chosen units across
 * a new instance, and the static unit printer on BaseControllerFragment formats in whatever units
 * that model holds. A controller fragment's model bindings are live only while it is resumed, and
 * topics reach only their own subscribers. Singletons are dropped through their companions' static
 * instance_ field so a test can see a fresh instance, and dropped again at the end so later tests
 * start anew.
 */
package com.valberex.architecture.component.shared;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.valberex.architecture.UnitPrinterHandler_;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.shared.unitprinter.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SharedFrameworkTest {

    /** A controller fragment as its companion would set it up. */
    public static class CountingFragment extends BaseControllerFragment<Object, Object> {
        /**
         * Counts how often the bound listener runs; the model it watches is the fragment's own
         * DebugStateModel.
         */
        final AtomicInteger calls = new AtomicInteger();
        final DebugStateModel model = new DebugStateModel();

        public CountingFragment() {
            // The binder is set here because the fragment is built with new rather than through a
            // companion.
            modelListenerBinder = new ModelListenerBinderImpl();
        }

        @Override
        protected void bindModels() {
            bind(model, calls::incrementAndGet);
        }
    }

    /**
     * Nulls the companion's instance_ so the next getInstance_ builds a new instance.
     */
    private static void forgetSingleton(Class<?> companion) throws Exception {
        Field instance = companion.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void userUnitsSurviveANewModelInstance() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserUnitsModel units = UserUnitsModel_.getInstance_(context);
        UnitSet set = units.getData();
        set.setSpeedUnit(UnitSet.SPEED_MPH);
        set.setTemperatureUnit(UnitSet.TEMPERATURE_FAHRENHEIT);
        // The edited set only takes effect once it is set back on the model.
        units.setData(set);

        // The new instance must load the units from storage, since the old instance is gone.
        forgetSingleton(UserUnitsModel_.class);
        UnitSet loaded = UserUnitsModel_.getInstance_(context).getData();
        assertEquals(UnitSet.SPEED_MPH, loaded.getSpeedUnit());
        assertEquals(UnitSet.TEMPERATURE_FAHRENHEIT, loaded.getTemperatureUnit());
        // Dropped again so the next test does not reuse this instance.
        forgetSingleton(UserUnitsModel_.class);
    }

    @Test
    public void controllerFragmentsPrintInTheUsersUnits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both singletons are reset and the printer is created afresh, so it starts from the units
        // asserted next.
        forgetSingleton(UserUnitsModel_.class);
        forgetSingleton(UnitPrinterHandler_.class);
        UnitPrinterHandler_.getInstance_(context);
        // 12300 m prints as "12.3" in kilometres, and 65000 ms as "0:01:05".
        assertEquals("12.3", BaseControllerFragment.unitPrinter.printLongDistance(12300));
        assertEquals("km/h", BaseControllerFragment.unitPrinter.printLocalizedUnit(Unit.km_per_hour));
        assertEquals("0:01:05", BaseControllerFragment.unitPrinter.printDuration(65_000));

        UserUnitsModel units = UserUnitsModel_.getInstance_(context);
        UnitSet set = units.getData();
        set.setSpeedUnit(UnitSet.SPEED_MPH);
        set.setTemperatureUnit(UnitSet.TEMPERATURE_FAHRENHEIT);
        // The printer follows the model change without being rebuilt.
        units.setData(set);
        // 1609.344 m is one mile, 32.18688 km/h is 20 mph, and 100 °C is 212 °F.
        assertEquals("1.0", BaseControllerFragment.unitPrinter.printLongDistance(1609.344));
        assertEquals("mi", BaseControllerFragment.unitPrinter.printLongDistanceUnit());
        assertEquals("20.0", BaseControllerFragment.unitPrinter.printSpeed(32.18688));
        assertEquals("212", BaseControllerFragment.unitPrinter.printTemperature(100));
        // 35 km/h is about 21.75 mph and comes out as 22; watts have no unit choice, so 250 stays
        // 250.
        assertEquals(22, BaseControllerFragment.unitPrinter.convertToLocalizedValue(35, Unit.km_per_hour));
        assertEquals(250, BaseControllerFragment.unitPrinter.convertToLocalizedValue(250, Unit.watt));
        forgetSingleton(UserUnitsModel_.class);
        forgetSingleton(UnitPrinterHandler_.class);
    }

    @Test
    public void fragmentBindingsFollowResumeAndPause() {
        // setup() takes the activity to resumed, so the fragment added with commitNow resumes at
        // once.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CountingFragment fragment = new CountingFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "counting").commitNow();
        // Resuming notifies once with the current data.
        assertEquals(1, fragment.calls.get());
        fragment.model.setData(true);
        // A change while resumed reaches the listener.
        assertEquals(2, fragment.calls.get());

        controller.pause();
        // While paused the binding is gone, so this change is not counted.
        fragment.model.setData(false);
        assertEquals(2, fragment.calls.get());
        controller.resume();
        // Resuming adds one call for the current data, not one per change missed while paused.
        assertEquals(3, fragment.calls.get());
    }

    @Test
    public void topicsReachTheirSubscribersOnly() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> received = new ArrayList<>();
        TopicHandlerImpl_ handler = TopicHandlerImpl_.getInstance_(context);
        // Only ROUTE_HIGHLIGHTED is subscribed, so publishing NAVIGATION_STARTED, with no data,
        // must reach nobody here.
        handler.subscribe(Topic.ROUTE_HIGHLIGHTED, (topic, data) -> received.add(data));
        handler.publish(Topic.ROUTE_HIGHLIGHTED, 7);
        handler.publish(Topic.NAVIGATION_STARTED);
        assertEquals(List.of(7), received);
    }

}
