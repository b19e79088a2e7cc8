/*
 * The start: runs the app in Robolectric as Android would. It launches SplashActivity, the
 * launcher; given -Dlink=<otpauth link>, with ACTION_VIEW and that link, as a tapped link does.
 * With -Dpush=true, once that run has registered an "Adobe ID" link, the push backend stand-in is
 * given a sign-in request for it and its push message is delivered. It then prints the activity in
 * front and the texts it shows, and saves that screen as target/screen.png.
 */
package com.adobe.ims.push.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.ims.push.android.activity.SplashActivity;
import com.adobe.ims.push.android.model.TotpUriData;
import com.adobe.ims.push.android.service.NotificationService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.pushbackend.PushBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    PushBackend backend = Host.startBackend();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    String link = System.getProperty("link", "");
    if (!link.isEmpty()) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    Host host = new Host();
    Activity front = host.launch(intent);
    if (Boolean.getBoolean("push") && !link.isEmpty()) {
      TotpUriData account = new TotpUriData(link);
      if (backend.getRegistration(account.getAccount()) != null) {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(backend.newRequest(account.getAccount(),
            account.getIssuer(), "Web browser", "127.0.0.1", "Loopback", 60000)));
        front = host.follow();
      }
    }
    show(front);
    backend.stop();
  }

  private static void show(Activity activity) throws Exception {
    View screen = activity.getWindow().getDecorView();
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, width, height);
    System.out.println("In front: " + activity.getClass().getSimpleName());
    printTexts(screen);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved as target/screen.png");
  }

  private static void printTexts(View view) {
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
