/*
 * Builds the about screen: it inflates the layout, writes a fixed version string into the version
 * field, and turns four text views into tappable links whose HTML comes from string resources.
 * While the screen is resumed it records its class name as the current screen through
 * MainApplication, and it clears that to an empty string on pause.
 */
package com.adobe.ims.push.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;

public class AboutFragment extends Fragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.activity_about, container, false);

    final TextView versionTextView = view.findViewById(R.id.version);
    versionTextView.setText("1.1.11");

    setLinks(view);
    return view;
  }

  /**
   * If a view id is missing from the layout, findViewById returns null and the setLink call on it
   * throws, so links set before the failure keep their text and the later ones are skipped.
   */
  private void setLinks(final View view) {
    try {
      final TextView termsOfUse = view.findViewById(R.id.terms_of_use);
      final TextView privacyPolicy = view.findViewById(R.id.privacy_policy);
      final TextView thirdPartyNotes = view.findViewById(R.id.third_party_notes);
      final TextView requestFeedback = view.findViewById(R.id.request_feedback);

      setLink(termsOfUse, R.string.terms_of_use);
      setLink(privacyPolicy, R.string.privacy_policy);
      setLink(thirdPartyNotes, R.string.third_party_notes);
      setLink(requestFeedback, R.string.request_feedback);
    } catch (RuntimeException e) {
      // Ignored; the links are simply left unset.
    }
  }

  /**
   * The string resource must hold HTML anchors, since Html.fromHtml parses it; LinkMovementMethod
   * is what makes taps on those anchors open the link.
   */
  private void setLink(final TextView view, final int resId) {
    view.setMovementMethod(LinkMovementMethod.getInstance());
    view.setClickable(true);
    view.setText(Html.fromHtml(getResources().getString(resId)));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Class.toString() yields "class " followed by the fully qualified name, so that is the exact
    // key stored.
    MainApplication.setCurrentActivity(AboutFragment.class.toString());
  }

  @Override
  public void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
  }
}
