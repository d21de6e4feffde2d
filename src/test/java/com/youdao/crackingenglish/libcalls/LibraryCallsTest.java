/*
 * Drives library classes directly, the way a caller would. It builds a navigation graph of test
 * destinations and follows its back stack. It makes view models through ViewModelFactory from a
 * map of providers. It checks that ContentRepository returns one instance for different contexts.
 * It checks that the account-config and SimpleDialog builders keep the values set on them.
 * ReplanViewModel extends PlanViewModel and is the only class put in the factory's map, so asking
 * for the super class and asking for an unregistered class can both be tested.
 */
package com.youdao.crackingenglish.libcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.testing.TestNavigator;
import androidx.navigation.testing.TestNavigatorDestinationBuilderKt;
import androidx.navigation.testing.TestNavigatorKt;

import com.android.example.github.di.ViewModelFactoryModule;
import com.youdao.YDAccountShareConfig;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.repo.ContentRepository;
import com.youdao.crackingenglish.viewmodel.ViewModelFactory;
import com.youdao.ydpaylib.SimpleDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import kotlin.Pair;

/** Library code no screen reaches, used as a caller would use it. */
public class LibraryCallsTest extends AppTestBase {

    /** A graph of test destinations: navigating keeps each one with its arguments on the back stack. */
    @Test
    public void testNavigatorKeepsTheDestinationsNavigatedTo() {
        // The TestNavigator must be added to the provider, or test destinations cannot be built,
        // as the failing case at the end of this test shows.
        NavigatorProvider provider = new NavigatorProvider();
        TestNavigator navigator = new TestNavigator();
        provider.addNavigator(navigator);
        // A graph with id 1 whose start destination is 10.
        NavGraphBuilder builder = new NavGraphBuilder(provider, 1, 10);
        TestNavigatorDestinationBuilderKt.test(builder, 10);
        TestNavigatorDestinationBuilderKt.test(builder, 20);
        NavGraph graph = builder.build();

        Bundle unit = new Bundle();
        unit.putInt("unit", 3);
        // Navigating to the graph itself leads to its start destination 10, which carries the
        // bundle, so back stack entry 0 is 10 with unit = 3.
        new NavGraphNavigator().navigate(graph, unit);
        // Destination 20 is navigated to directly with null arguments, so its entry holds no
        // bundle.
        navigator.navigate((TestNavigator.Destination) graph.findNode(20), null);
        List<Pair<TestNavigator.Destination, Bundle>> stack = TestNavigatorKt.getBackStack(navigator);
        assertEquals(2, stack.size());
        assertEquals(10, stack.get(0).getFirst().getId());
        assertEquals(3, stack.get(0).getSecond().getInt("unit"));
        assertEquals(20, stack.get(1).getFirst().getId());
        assertNull(stack.get(1).getSecond());

        // Popping returns true and leaves only the start destination on the stack.
        assertTrue(navigator.popBackStack());
        assertEquals(10, TestNavigatorKt.getBackStack(navigator).get(0).getFirst().getId());
        assertEquals(1, TestNavigatorKt.getBackStack(navigator).size());

        // a graph whose provider has no TestNavigator cannot take a test destination
        try {
            TestNavigatorDestinationBuilderKt.test(new NavGraphBuilder(new NavigatorProvider(), 2, 10), 10);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    public static class PlanViewModel extends ViewModel {
    }

    public static class ReplanViewModel extends PlanViewModel {
    }

    /** The factory that ViewModelFactoryModule binds makes the view models registered with it. */
    @Test
    public void viewModelFactoryMakesTheRegisteredModels() throws Exception {
        // Reflection checks only the declared return type of the module's binding method; the
        // method itself is never called.
        assertEquals(ViewModelProvider.Factory.class,
                ViewModelFactoryModule.class.getMethod("bindViewModelFactory", ViewModelFactory.class).getReturnType());
        Map<Class<? extends ViewModel>, Provider<ViewModel>> creators = new HashMap<>();
        // The constructor reference serves as the Provider, so each create makes a new instance.
        creators.put(ReplanViewModel.class, ReplanViewModel::new);
        ViewModelProvider.Factory factory = new ViewModelFactory(creators);

        // The ViewModelStore keeps the first instance, so a second get for the same class returns
        // the same object.
        ViewModelProvider models = new ViewModelProvider(new ViewModelStore(), factory);
        ReplanViewModel replan = models.get(ReplanViewModel.class);
        assertSame(replan, models.get(ReplanViewModel.class));
        // a super class asked for gets the registered subclass
        assertTrue(factory.create(PlanViewModel.class) instanceof ReplanViewModel);
        try {
            // A class that is neither registered nor a super class of a registered one makes
            // create throw IllegalArgumentException.
            factory.create(UnknownViewModel.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    public static class UnknownViewModel extends ViewModel {
    }

    /** One repository for the whole app, whichever context asks for it. */
    @Test
    public void contentRepositoryIsOneForTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ContentRepository repository = ContentRepository.Companion.getInstance(activity);
        // An activity context and the application context must give back the same repository.
        assertSame(repository, ContentRepository.Companion.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Builders give what was set on them: the account config that create() makes, and a dialog
     * with one side at full display size and the other at a fixed size.
     */
    @Test
    public void buildersKeepWhatTheCallerSet() {
        // The setter is named setUrsRroduct while the getter is getUrsProduct.
        YDAccountShareConfig config = new YDAccountShareConfig.Builder().setQqAppId("qq-app-7").setUrsRroduct("urs-product-7").create();
        assertEquals("qq-app-7", config.getQqAppId());
        assertEquals("urs-product-7", config.getUrsProduct());

        // setup() runs the activity through to resume, so it has a window manager and a default
        // display.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // WIDTH_MAX makes the window as wide as the display, while the height stays at 120.
        SimpleDialog wide = new SimpleDialog.Builder(activity).setContentView(new FrameLayout(activity))
                .windowWidth(SimpleDialog.Builder.WIDTH_MAX).windowHeight(120).build();
        // The sizes are read from the window attributes after show().
        wide.show();
        WindowManager.LayoutParams size = wide.getWindow().getAttributes();
        assertEquals(display.getWidth(), size.width);
        assertEquals(120, size.height);
        SimpleDialog tall = new SimpleDialog.Builder(activity).setContentView(new FrameLayout(activity))
                .windowWidth(150).windowHeight(SimpleDialog.Builder.HEIGHT_MAX).build();
        tall.show();
        size = tall.getWindow().getAttributes();
        assertEquals(150, size.width);
        assertEquals(display.getHeight(), size.height);
    }
}
