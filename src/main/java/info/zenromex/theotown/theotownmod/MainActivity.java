/*
 * Hosts the whole game as one activity holding a full-screen OpenGL view. A static reference to
 * the last created instance lets a recreated activity take over the existing game stack and
 * context instead of restarting the game. onCreate wires in audio, input, text fields, the ad
 * networks and the billing service binding, and sets a tamper flag when the rebuilt billing intent
 * differs from the literal one. The lifecycle callbacks forward pause, resume, start, stop, focus
 * and activity results to the view, the stack and the various handlers.
 */
package info.zenromex.theotown.theotownmod;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSourceObject;
import com.vungle.publisher.VunglePub;

import info.zenromex.theotown.theotownmod.resources.Constants;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.OrientationManager;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.stages.AdMobVideoAdListener;
import info.zenromex.theotown.theotownmod.stages.AdMobVideoAdStage;
import info.zenromex.theotown.theotownmod.stages.IronSrcVideoAdStage;
import info.zenromex.theotown.theotownmod.stages.LoadingStage;
import info.zenromex.theotown.theotownmod.stages.PluginErrorStage;
import info.zenromex.theotown.theotownmod.stages.RegionStage;
import info.zenromex.theotown.theotownmod.stages.StartlogoStage;
import info.zenromex.theotown.theotownmod.stages.VungleAdEventCallback;
import info.zenromex.theotown.theotownmod.stages.VungleInitCallback;
import info.zenromex.theotown.theotownmod.stages.VungleVideoAdStage;
import info.zenromex.theotown.theotownmod.stages.WelcomeStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.ui.AdBar;
import info.zenromex.theotown.theotownmod.ui.TextField;

import java.lang.reflect.InvocationTargetException;

public class MainActivity extends AppCompatActivity {

    /**
     * Last created activity; its game context and stack outlive a configuration change because
     * this field is static.
     */
    private static MainActivity master;
    private GameStack stack;
    private Stapel2DGameContext context;

    private GLSurfaceView view;

    private ServiceConnection mServiceConnection;
    /**
     * Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them briefly, after
     * which they hide again by themselves.
     */
    final void startImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handlers get every result; each one ignores request codes it doesn't own.
        InAppHandler.getInstance().onResult(requestCode, resultCode, data);
        GameHandler.getInstance().onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MainActivity", "onCreate()");

        VersionManager.instance = new VersionManager(this);

        PackageManager manager = getPackageManager();
        try {
            String packageName = Base64.encodeToString("info.zenromex.theotown.theotownmod".getBytes(), 0);

            // The Base64 encode and decode round trip gives back the same name, so this looks up
            // the app's own package.
            PackageInfo info = manager.getPackageInfo(new String(Base64.decode(packageName + "", 0)), PackageManager.GET_ACTIVITIES);
            Log.i("MainActivity", "Running as " + info.packageName + " :)");
        } catch (PackageManager.NameNotFoundException e) {
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish();
        }
        Analytics.init(this);

        GameHandler.getInstance().init(this);

        // On recreation the existing context is pointed at this new activity, so stages that reach
        // the activity through it keep working without losing game state.
        if (master != null) {
            context = master.context;
            context.context = this;
            stack = master.stack;
        } else {
            // Setup the game stack
            context = new Stapel2DGameContext();
            context.context = this;
            stack = new GameStack();
            // Stages are pushed in this order, RegionStage first and StartlogoStage last.
            stack.push(new RegionStage(context));
            stack.push(new WelcomeStage(context));
            stack.push(new PluginErrorStage(context));
            stack.push(new LoadingStage(context));
            stack.push(new StartlogoStage(context));
        }
        master = this;

        super.onCreate(savedInstanceState);

        if (getDelegate().getSupportActionBar() != null){
            getDelegate().getSupportActionBar().hide();
        }

        // Create the OpenGL view
        view = new MyGLSurfaceView(this, context);
        // Must be set before setRenderer, or the view would not create an OpenGL ES 2 context.
        view.setEGLContextClientVersion(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    startImmersiveMode();
                }
            };
            runnable.run();
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public final void onSystemUiVisibilityChange(int visibility) {
                    // The fullscreen flag being cleared means the system bars came back, so
                    // immersive mode is reapplied.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        runnable.run();
                    }
                }
            });
        }
        view.setRenderer(new Renderer(stack, context));

        MusicBox.getInstance().setContext(this);
        if (SoundPlayer.instance == null) {
            SoundPlayer.instance = new SoundPlayer(this);
        } else {
            SoundPlayer.instance.context = this;
        }
        OrientationManager.getInstance().activity = this;

        // Setup the main layout
        RelativeLayout mainLayout = new RelativeLayout(this);

        mainLayout.addView(view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        setContentView(mainLayout);

        // TextField reads these statics to place native input fields over the GL view.
        TextField.view = view;
        TextField.currentActivity = this;
        TextField.mainLayout = mainLayout;

        mainLayout.setKeepScreenOn(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The handlers are created here on the main thread, so ad callbacks posted through them
        // run on the UI thread.
        VungleVideoAdStage.handler = new Handler();
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.init(this, "58cdde1abad28a0d79000207", new String[]{"FIRSTPL21923"}, new VungleInitCallback());
        vunglePub.clearAndSetEventListeners(new VungleAdEventCallback());

        AdMobVideoAdStage.mAd = MobileAds.getRewardedVideoAdInstance(this);
        AdMobVideoAdStage.mAd.setRewardedVideoAdListener(new AdMobVideoAdListener());

        AdMobVideoAdStage.loadAd();

        AdMobVideoAdStage.handler = new Handler();

        IronSrcVideoAdStage.init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 54334);
            }
        }

        // Keeps InAppHandler in step with the binding: a connect hands it the service together
        // with this activity, and a disconnect clears both.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                InAppHandler.getInstance().setService(null, null);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                InAppHandler.getInstance().setService(IInAppBillingService.Stub.asInterface(service), MainActivity.this);
            }
        };

        // Billing action and package are assembled from padded pieces
        String actionPart1 = Base64.encodeToString("sdfcom.android.ven".getBytes(), 0);
        String actionPart2 = Base64.encodeToString("vdfding.billing.InAppBil".getBytes(), 0);
        String actionPart3 = Base64.encodeToString("jfslingService.BIND".getBytes(), 0);
        String packagePart1 = Base64.encodeToString("f7scom.and".getBytes(), 0);
        String packagePart2 = Base64.encodeToString("93vroid.vending".getBytes(), 0);

        // Each piece goes through a Base64 encode and decode round trip, which returns it
        // unchanged, and then loses its first three characters before the pieces are joined into
        // the action.
        Intent serviceIntent = new Intent(new String(Base64.decode(actionPart1, 0)).substring(3) + new String(Base64.decode(actionPart2, 0)).substring(3) + new String(Base64.decode(actionPart3, 0)).substring(3));
        try {
            // The package is set by looking up and invoking the intent's own setter through
            // reflection; bindService is reached only if that call succeeds.
            serviceIntent.getClass().getDeclaredMethod("setP" + "7ackage".substring(1), String.class).invoke(serviceIntent, new String(Base64.decode(packagePart1, 0)).substring(3) + new String(Base64.decode(packagePart2, 0)).substring(3));
            // Flag value 1 is Context.BIND_AUTO_CREATE, so the service is started if it isn't
            // already running.
            bindService(serviceIntent, mServiceConnection, 1);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        Log.i("MainActivity", "Intent: " + intent.getAction() + " @package " + intent.getPackage());

        // These four checks compare the rebuilt action and package, for both this literal intent
        // and the reflected one, against the same rebuilt strings; any mismatch sets the global
        // tamper flag.
        if (!intent.getAction().equals(new String(Base64.decode(actionPart1, 0)).substring(3) + new String(Base64.decode(actionPart2, 0)).substring(3) + new String(Base64.decode(actionPart3, 0)).substring(3))) {
            Constants.IS_HACKED = true;
        }

        if (!intent.getPackage().equals(new String(Base64.decode(packagePart1, 0)).substring(3) + new String(Base64.decode(packagePart2, 0)).substring(3))) {
            Constants.IS_HACKED = true;
        }

        if (!serviceIntent.getAction().equals(new String(Base64.decode(actionPart1, 0)).substring(3) + new String(Base64.decode(actionPart2, 0)).substring(3) + new String(Base64.decode(actionPart3, 0)).substring(3))) {
            Constants.IS_HACKED = true;
        }

        if (!serviceIntent.getPackage().equals(new String(Base64.decode(packagePart1, 0)).substring(3) + new String(Base64.decode(packagePart2, 0)).substring(3))) {
            Constants.IS_HACKED = true;
        }

        Intent i = getIntent();
        // Logs an analytics event when the app was opened from one of its own notifications,
        // detected by the source extra starting with "notification".
        if (i != null && i.getExtras() != null) {
            String notificationSource = getIntent().getExtras().getString("info.zenromex.theotown.theotownmod.SOURCE");
            if (notificationSource != null && notificationSource.startsWith("notification")) {
                Analytics.instance.logEvent("Show notification", "Followed notification", "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while InAppHandler still holds a service, so after a disconnect has cleared
        // it the connection is left bound.
        if (InAppHandler.getInstance().hasService())
            unbindService(mServiceConnection);
        VunglePub.getInstance().clearEventListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return view.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return view.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.d("MainActivity", "onPause()");
        if (AdBar.adView != null)
            AdBar.adView.pause();
        view.onPause();
        stack.onPauseApp();
        MusicBox.getInstance().onPause();
        SoundPlayer.instance.onPause();
        super.onPause();
        // The ad SDKs are paused after the activity itself, the reverse of onResume, where they
        // are resumed last.
        AdMobVideoAdStage.mAd.pause(this);
        VunglePub.getInstance().onPause();
        IronSourceObject.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "onResume()");
        // Reapplied on every resume because the system can drop the immersive flags while the app
        // is in the background.
        startImmersiveMode();
        super.onResume();
        view.onResume();
        MusicBox.getInstance().onResume();
        SoundPlayer.instance.onResume();

        if (AdBar.adView != null) {
            AdBar.adView.resume();
        }

        AdMobVideoAdStage.mAd.resume(this);
        VunglePub.getInstance().onResume();
        IronSourceObject.getInstance().onResume(this);

        // Re-reads owned purchases each time the game returns to the front.
        InAppHandler.getInstance().queryItems();
        GameHandler.getInstance().fetchEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameHandler.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameHandler.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lets the game stack know whether the window currently has focus.
        stack.inFocus = hasFocus;
    }
}
