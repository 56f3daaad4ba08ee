package org.valletia.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.PlatformInterface;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StringTools;

/**
 * Activity whose result code tells the caller what the user chose. The code is 811 after Agree,
 * and 821 after Disagree without a stored agreement or after confirming Exit in the dialog. It is
 * RESULT_OK when the header is tapped, or when back or home is pressed after the user has already
 * agreed. It extends the support ActionBarActivity, so Compat can install a title and an up button
 * in the support action bar.
 */
public class LicensePage
    extends ActionBarActivity
{

    // ------------------------------------------------------------------------

    public static final String BUNDLE_menuSelected = "menuSelected";

    private static final boolean SHOW_EMAIL_BUTTON  = true;

    private static final boolean SHOW_LicenseActionBar  = true;

    // ------------------------------------------------------------------------

    private Context mContext                = this;

    /**
     * Guard for _initUI. It is set before any view is touched, so a second call returns early
     * instead of attaching listeners again and adding the same buttons to btnColorList a second
     * time. Nothing sets it back to false, so a page can only be rebuilt by a new activity
     * instance.
     */
    private boolean didInitUI               = false;

    /**
     * Header title view. It stays null when the layout has no lp_LicenseHeader, and every use is
     * guarded by a null check.
     */
    private TextView appHeader              = null;
    /**
     * Holds the platform version string exactly as returned, with no prefix added.
     */
    private TextView appVersion             = null;

    /**
     * Displays the generated agreement HTML. It stays null if the layout has no lp_LicenseText, in
     * which case no agreement text is loaded at all.
     */
    private WebView licenseText             = null;

    /**
     * Finishes with result code 811 and is added to btnColorList so the theme recolors it.
     */
    private Button btnAgree                 = null;
    /**
     * Either finishes with 821 or opens the exit dialog, depending on the stored agreement flag at
     * click time.
     */
    private Button btnDisagree              = null;
    /**
     * Looked up only so that it can be hidden together with its separator.
     */
    private Button btnGoogleLegal           = null;

    /**
     * Underlined label showing the e-mail caption and the company name. Tapping it opens the email
     * chooser addressed to the company e-mail.
     */
    private TextView txtContactEmail        = null;
    private TextView txtCopyright           = null;

    /**
     * Buttons that resetColorTheme recolors. _initUI fills it in lookup order, Agree before
     * Disagree, and each button appears at most once because didInitUI blocks a second pass.
     */
    private Vector<Button>   btnColorList   = new Vector<Button>();
    /**
     * Passed to ColorTheme.ResetPageColors as the text-view list on every resetColorTheme call.
     */
    private Vector<TextView> textColorList  = new Vector<TextView>();
    private Vector<TextView> labelColorList = new Vector<TextView>();

    // ------------------------------------------------------------------------

    public LicensePage()
    {
        // Runs the ActionBarActivity constructor before this instance's fields are used as a
        // Context.
        super();
        // Keeps mContext pointing at this activity; the email intent and the exit dialog are both
        // started through it.
        mContext = this;
    }

    // ------------------------------------------------------------------------

    private void _startEmailClient()
    {
        // The GTClient singleton supplies the platform, whose company e-mail addresses the message
        // and whose application name becomes its subject.
        GTClient gtc                = GTClient.getInstance();
        PlatformInterface platform  = gtc.getPlatform();
        try {
            // EXTRA_EMAIL takes a String array, so the single company address is wrapped in a
            // one-element array.
            String email[]      = new String[] { platform.getCompanyEmail() };
            String subj         = platform.getApplicationName();
            // ACTION_SEND asks for an app that can send content on the user's behalf. The mailto
            // Uri is given as the intent's data here.
            Intent emailMsg     = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));;
            // Intent.setType clears any data Uri set earlier, so from here on the intent is
            // matched by the message/rfc822 type rather than by the mailto scheme.
            emailMsg.setType("message/rfc822");
            emailMsg.putExtra(android.content.Intent.EXTRA_EMAIL, email);
            // The subject is the application name, so a message started from an app named
            // "Tracker" has the subject "Tracker".
            emailMsg.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
            // The body is empty, so the user writes the whole message in the chosen app.
            emailMsg.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // Localized title for the chooser dialog, read from string resources.
            String chooseEmail  = getString(R.string.ap_ChooseEmailClient);
            // createChooser makes the user pick an app each time, under the localized title. The
            // chooser is started through mContext, which is this activity.
            mContext.startActivity(Intent.createChooser(emailMsg, chooseEmail));
        } catch (ActivityNotFoundException anf) {
            // The failure is only logged. The page stays open and shows nothing, so on a device
            // with no matching app the tap has no visible effect.
            GTClient.PLog.e("GTC","[abo] No Email client found");
        }
    }

    // ------------------------------------------------------------------------

    private void _initUI(boolean isMenuSelected)
    {

        // onCreate already called?
        if (didInitUI) {
            // already initialized
            GTClient.PLog.i("GTC","[abo] License UI already initialized");
            // A repeat call only logs; existing views, listeners and color lists stay exactly as
            // the first call left them.
            return;
        }
        // Set before any of the work below, so even if a later step throws, another call will not
        // try to rebuild the page.
        didInitUI = true;

        // context info
        final GTClient gtc          = GTClient.getInstance();
        PlatformInterface platform  = gtc.getPlatform();
        // The click listeners do not reuse this reference. They go through gtc again when clicked,
        // so they see the agreement flag as it is at that moment.
        Settings settings           = gtc.getSettings();
        settings.getLicenseAgree();

        // ========================================
        // Header information and application version info
        {
            // Title shared by the inline header and the action bar. For example, an application
            // name "Tracker" and an lp_title string "License" give "Tracker License".
            String title = platform.getApplicationName() + " " + getString(R.string.lp_title);
            // findViewById returns null when the inflated layout lacks the id, which is why the
            // next line checks before use.
            appHeader = (TextView)this.findViewById(R.id.lp_LicenseHeader);
            if (appHeader != null) {
                // The same title goes into the action bar below. The inline copy is hidden only if
                // that action bar setup succeeds.
                appHeader.setText(title);
                // onClick: close the Activity
                appHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the page with RESULT_OK and an empty Intent. Unlike the back key
                        // and the home item, it does not check the agreement flag first.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                });
            }

            // Action Bar
            try {
                // The inline header content is hidden only after all three action bar calls
                // succeed, so the title does not appear twice. Any Throwable leaves the inline
                // header visible. If either GetActionBar call throws, both the action bar and the
                // inline header show the title.
                Compat.ShowActionBar(this, title);
                // Enabling display-home-as-up shows the up arrow. Tapping it reaches
                // onOptionsItemSelected as android.R.id.home.
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);
                // Makes the home area clickable, so that the selection is delivered to
                // onOptionsItemSelected.
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                // hide header content
                View pv = this.findViewById(R.id.lp_LicenseHeaderContent);
                // If the layout has no lp_LicenseHeaderContent, pv is null and nothing is hidden,
                // so the header also stays visible.
                if (pv != null) { pv.setVisibility(View.GONE); }
            } catch (Throwable th) {
                // ignore
            }

            // version info
            appVersion = (TextView)this.findViewById(R.id.lp_AppVersion);
            // The version view is optional; without it the version is simply not shown.
            if (appVersion != null) {
                // The string is taken verbatim, so a platform returning "1.2.3" shows "1.2.3" with
                // no label.
                String appVers = platform.getApplicationVersion();
                appVersion.setText(appVers);
            }
        }

        // ========================================
        // Show license page content
        {
            // The cast requires lp_LicenseText to be a WebView in the layout. Any other view type
            // with that id throws ClassCastException here and stops the rest of _initUI.
            licenseText = (WebView)this.findViewById(R.id.lp_LicenseText);
            if (licenseText != null) {
                // The full agreement is rebuilt on every _initUI pass, and didInitUI limits that
                // to one pass per activity instance.
                String text = this.getLicensePageHTML();
                // loadDataWithBaseURL takes the string as-is, so the '#' in numeric entity
                // references needs no percent-encoding. It is called with null base and history
                // URLs and decodes the data as UTF-8 HTML.
                licenseText.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            }
        }

        // ========================================
        // lp_btnGoogleLegal (hidden)
        {
            // "Google Play Legal" button
            btnGoogleLegal = (Button)this.findViewById(R.id.lp_btnGoogleLegal);
            // The Google Play legal button is hidden on every run, regardless of device or
            // settings.
            Compat.setViewVisibility(btnGoogleLegal, View.GONE);
            // "Google Play Legal" separator
            Compat.setViewVisibility(this, R.id.lp_btnGoogleLegalSep, View.GONE);
        }

        // ========================================
        // lp_btnAgree
        {
            btnAgree = (Button)this.findViewById(R.id.lp_btnAgree);
            // A button is registered for theming and given a listener only if the layout contains
            // it.
            if (btnAgree != null) {
                btnColorList.add(btnAgree);
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result code 811 signals agreement. The empty Intent carries no extras,
                        // so the caller sees only the code, and this page itself does not write
                        // the agreement flag.
                        setResult(811, new Intent());
                        finish(); // exit LicensePage
                    }
                });
            }
        }

        // ========================================
        // lp_btnDisagree
        {
            btnDisagree = (Button)this.findViewById(R.id.lp_btnDisgree);
            // As with Agree, a missing button gets no listener and is left out of the color list.
            if (btnDisagree != null) {
                btnColorList.add(btnDisagree);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at click time. A user who agreed earlier gets the exit
                        // dialog; one who never agreed leaves at once with code 821.
                        if (gtc.getSettings().getLicenseAgree()) {
                            LicensePage.this._askToExitLicense();
                        } else {
                            // This is the same 821 code the exit dialog's Exit button returns, so
                            // the caller cannot tell the two paths apart.
                            setResult(821, new Intent());
                            finish(); // exit LicensePage
                        }
                    }
                });
            }
        }

        // ========================================
        // Company Email/Contact
        {
            txtContactEmail = (TextView)this.findViewById(R.id.lp_ContactEmail);
            if (txtContactEmail != null) {
                // The caption from ap_EMail and the company name are joined with one space. The
                // address itself only appears in the outgoing intent, not on screen.
                String txt  = getString(R.string.ap_EMail) + " " + 
                              platform.getCompanyName();
                txtContactEmail.setText(txt);
                // setPaintFlags replaces the whole paint flag set rather than adding to it, so
                // this view is left with only the underline flag.
                txtContactEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                txtContactEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _startEmailClient();
                    }
                });
            }
        }

        // ========================================
        // Copyright
        {
            txtCopyright = (TextView)this.findViewById(R.id.lp_Copyright);
            if (txtCopyright != null) {
                txtCopyright.setText(platform.getCopyright());
                labelColorList.add(txtCopyright);
                txtCopyright.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { 
                        _startEmailClient(); 
                    }
                });
            }
        }

        // ========================================
        // re-color page
        this.resetColorTheme();

    }

    // ------------------------------------------------------------------------

    public boolean resetColorTheme()
    {
        // Root view of the page, handed to ResetPageColors along with the three collected view
        // lists.
        View            pageView        = this.findViewById(R.id.lp_backgroundView);
        // Returns whatever ResetPageColors reports. The separator list is null because this page
        // registers no separators. The method is public and can be called again after _initUI to
        // reapply colors to the same lists.
        return ColorTheme.ResetPageColors(this, pageView, 
            null/*sepList*/, labelColorList, textColorList, btnColorList);
    }

    // ------------------------------------------------------------------------

    private String getGooglePlayServicesLicense()
    {
        // Google Play services returns its open-source license notice text here. The text may be
        // null or blank, in which case this method returns null.
        String aosp = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        String licenseHtml = null;
        // Blank input skips the conversion, so licenseHtml keeps its null value.
        if (!StringTools.isBlank(aosp)) {
            StringBuffer sb = new StringBuffer();
            int c = 0;
            // Walks the text one character at a time, rewriting line endings and copying
            // everything else unchanged.
            for (int i = 0; i < aosp.length(); i++) {
                char ch = aosp.charAt(i);
                if (ch == '\n') {
                    // Each newline becomes a <br/> tag plus the newline itself, because HTML
                    // ignores bare line breaks. For example, "A\r\nB" becomes "A<br/>\nB" once the
                    // carriage return is dropped.
                    sb.append("<br/>\n");
                    c = 0;
                } else
                if (ch == '\r') {
                    // discard
                } else {
                    // All other characters are copied as-is. A '<' or '&' in the source text is
                    // therefore read by the browser as markup.
                    sb.append(ch);
                    c++;
                }
            }
            // The converted text is returned as HTML line content, not as a whole document.
            licenseHtml = sb.toString();
        }
        return licenseHtml;
    }

    // ------------------------------------------------------------------------

    private String getLicensePageHTML()
    {
        // The page content comes only from generalLicensePageHtml, with no other source or
        // fallback.
        return this.generalLicensePageHtml();
    }

    /**
     * Builds one complete HTML document. It has a style block with four paragraph classes, a
     * centered header with the app name and EULA link, sixteen numbered sections, and a footer
     * with the contact address and website. Platform values and organization strings are
     * concatenated into the markup as given, without escaping.
     */
    private String generalLicensePageHtml() {
        // platform values
        GTClient gtc                = GTClient.getInstance();
        // Platform accessors supply every variable part of the text, so the wording below changes
        // only through these values and the three organization strings.
        PlatformInterface platform  = gtc.getPlatform();
        // Used both as link target and as link text, in the header and four times in section 1.2.
        String eulaURL  = platform.getCompanyEulaURL();
        // Appears only once, in the footer e-mail line, as plain text.
        String helpEmail= platform.getCompanyEmail();
        // The website appears as a link in sections 2 and 3 and in the footer.
        String helpURL  = platform.getCompanyWebsite();
        // A trademark entity is appended, so "Tracker" becomes "Tracker&#8482;", which the WebView
        // renders as the name followed by the trademark sign.
        String appName  = platform.getApplicationName()+"&#8482;";
        // organization names to use in description (change as necessary);
        String company  = "Examplotek<sup>&reg;</sup>";
        // The long form is used once, to name the contracting party in section 1.1. The short
        // company string names it everywhere else.
        String fullCompany = "Examplotek<sup>&reg;</sup> Systems Corp., a Nevada Corporation";
        // Platform name inserted into sections 2 and 11.
        String valleTia  = "OpenGTS<sup>&reg;</sup>";
        // create HTML page
        String license = "";
        // A single buffer receives every fragment in document order; the order of the append calls
        // is the order of the page.
        StringBuffer htmlBuff = new StringBuffer();
        // build page content
        htmlBuff.append(license);
        // The document opens with a head holding only the style rules.
        htmlBuff.append("<html>\n");
        htmlBuff.append("<head>\n");
        htmlBuff.append("<style type=\"text/css\">\n");
        // Body text is dark gray for the whole document.
        htmlBuff.append("body          { color: #333333; }\n");
        // The para class is used by plain sections such as 2, 3, 5 and 7, where heading and text
        // share one paragraph.
        htmlBuff.append("P.para        {   }\n");
        // paraBold sets whole paragraphs in bold and is used by the uppercase sections 10, 12 and
        // 13.
        htmlBuff.append("P.paraBold    { font-weight:bold;  }\n");
        // subParaBold indents and bolds the first line of each section 1 subsection.
        htmlBuff.append("P.subParaBold { text-indent:20px; font-weight:bold; }\n");
        // subPara indents the subsections of sections 4 and 6.
        htmlBuff.append("P.subPara     { text-indent:20px;  }\n");
        htmlBuff.append("</style>\n");
        htmlBuff.append("</head>\n");
        htmlBuff.append("<body>\n");
        // This outer paragraph stays open until just before </body> and sets the 12pt font size
        // for everything inside it.
        htmlBuff.append("<p align=\"left\" style=\"font-size:12pt;\">\n");
        htmlBuff.append("<!-- ========================================= -->\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- header -->\n");
        // The header block is centered and bold, stacking the trademarked app name, the agreement
        // title and the EULA link on separate lines.
        htmlBuff.append("<p align=\"center\" style=\"text-align:center;font-weight:bold;\">\n");
        htmlBuff.append(appName+"<br/>\n");
        htmlBuff.append("END USER LICENSE AGREEMENT<br/>\n");
        // The URL is both the href and the visible link text.
        htmlBuff.append("<a href=\""+eulaURL+"\">"+eulaURL+"</a><br/>\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 1 -->\n");
        // Section 1's heading sits outside any paragraph; each of its subsections opens its own
        // subParaBold paragraph.
        htmlBuff.append("<b>1. &nbsp;<u>Important Preliminary Items</u>.</b>\n");
        htmlBuff.append("<p class=\"subParaBold\">\n");
        htmlBuff.append("<b>1.1.</b>\n");
        htmlBuff.append("Please carefully read this End User License Agreement (as updated and amended and including all other agreements, terms and conditions incorporated by reference, this \"<b><i>EULA</i></b>\"). ");
        htmlBuff.append("This EULA is a legal agreement between you and " + fullCompany + " (\"<b><i>" + company + "</i></b>\"). ");
        htmlBuff.append("This EULA is enforceable like any written, negotiated agreement you might sign. ");
        htmlBuff.append("You must be at least eighteen (18) years of age to enter into this EULA and you hereby represent that your are at least such age. ");
        htmlBuff.append("This EULA applies to the use of " + company + "'s " + appName + " application and related software, whether pre-installed or downloaded to your smart phone or other device (the \"<b><i>Software</i></b>\"). ");
        htmlBuff.append("By using the Software, you accept all the terms and conditions of this EULA. ");
        htmlBuff.append("Actual use of the Software, pressing the \"Agree\" button, or downloading any updates, upgrades or supplements are all considered use of the Software. ");
        htmlBuff.append("If you do not agree to the terms of this EULA, do not use the Software and do not press the \"Agree\" button.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subParaBold\">\n");
        htmlBuff.append("<b>1.2.</b>\n");
        // The EULA URL is inserted three times in this clause as the place where the current terms
        // are kept.
        htmlBuff.append("This EULA may be updated and amended by " + company + ", without your consent, at any time and without notice.  The current version of the updated and amended EULA can be found at <a href=\""+eulaURL+"\">"+eulaURL+"</a>.  If there is any conflict between the terms contained in this version of the EULA and the terms contained at <a href=\""+eulaURL+"\">"+eulaURL+"</a>, then the terms contained at <a href=\""+eulaURL+"\">"+eulaURL+"</a> shall supersede and replace the terms contained in this version of the EULA. You understand and agree that if you use the Software after the date on which the terms of this EULA have been changed, your use will constitute acceptance of the updated terms or additional terms.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subParaBold\">\n");
        htmlBuff.append("<b>1.3.</b>\n");
        htmlBuff.append("The Software may contain advertisements provided by AdMob. When an AdMob ad is clicked, you will typically be directed to a third party's web page and certain information may be passed to such web page, including, but not limited to, your email address and phone number. For more information regarding AdMob's privacy policy, please visit <a href=\"http://www.admob.com/home/privacy\" target=\"_blank\">http://www.admob.com/home/privacy</a>.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subParaBold\">\n");
        htmlBuff.append("<b>1.4.</b>\n");
        htmlBuff.append("To the fullest extent permitted by law, your use of the Software constitutes acceptance that " + company + ", on behalf of itself and its service providers, affiliates, employees, directors, officers, agents and suppliers, hereby expressly limits liability for any claims, damages, losses, costs and expenses incurred by you, however caused and even if such damages were reasonably foreseeable, to a total, maximum aggregate value not to exceed the amount of fees you pay to " + company + ". Further information concerning the limitations of liability for use of the Software and the services it provides are set forth below.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subParaBold\">\n");
        htmlBuff.append("<b>1.5.</b>\n");
        htmlBuff.append("You agree to use the Software responsibly and not interact with it while driving. Please to not use any device or application that will distract you or take your attention away from driving.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 2 -->\n");
        // Section 2 uses the plain para class, with heading and text in one paragraph.
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>2. &nbsp;<u>Description of Service and Limitations</u>.</b>\n");
        // The platform name and the short company name are both substituted into this first
        // descriptive sentence.
        htmlBuff.append("The Software is the official mobile GPS tracking application for the " + valleTia + " platforms, available from " + company + ". ");
        htmlBuff.append("More information on the Software is available at the following link: <a href=\"" + helpURL + "\">" + helpURL + "</a>. ");
        htmlBuff.append("The functionality of the Software may become limited or temporarily unavailable without notice from time to time for any number of reasons, including lack of access to the global positioning satellite system. ");
        htmlBuff.append("The Software relies on this satellite-based service which requires a clear line of sight between a mobile GPS device and satellites. ");
        htmlBuff.append("Software functionality is inherently subject to transmission and reception limitations.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 3 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>3. &nbsp;<u>Use of the Software</u>.</b>\n");
        htmlBuff.append("You understand and agree that it is your responsibility to familiarize yourself with the operation of the Software, including reading instructions, operating manuals and/or other materials (if any) available from time to time at <a href=\"" + helpURL + "\">" + helpURL +"</a> (collectively, \"<b><i>Instructions</i></b>\"). You agree that you will use the Software only in accordance with such Instructions. " + company + " is constantly working to offer additional services to its subscribers. Accordingly, you acknowledge and agree that the form and nature of the Software may change from time to time without notice to you.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 4 -->\n");
        // Section 4's heading comes before its subsections, each in a subPara paragraph, the same
        // layout section 6 uses.
        htmlBuff.append("<b>4. &nbsp;<u>License</u>.</b>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>4.1.</b>\n");
        htmlBuff.append("The Software and any services transacted through it are licensed, not sold, to you for use only under the terms of this EULA. ");
        htmlBuff.append(company + " reserves all rights not expressly granted to you under this EULA. ");
        htmlBuff.append("The Software is to be used on devices that operate with Google's operating system (\"<b><i>Android</i></b>\"). The aforementioned devices are referred to in this EULA as \"<b><i>Devices</i></b>\". The Google Play Terms of Service are referred to in this EULA as \"<b><i>Usage Rules</i></b>\".\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>4.2.</b>\n");
        htmlBuff.append("" + company + " grants a limited, non-exclusive, non-sublicensable and non-transferable license to you to use the Software on any Devices that you own or control and as permitted by the Usage Rules. This license does not allow you to use the Software on any Devices that you do not own or control, and you may not distribute or make the Software available over a network where it could be used by multiple Devices at the same time. You may not rent, lease, lend, sell, redistribute or sublicense the Software. You may not copy (except as expressly permitted by this EULA and the Usage Rules), decompile, reverse engineer, disassemble, attempt to derive the source code of, modify, or create derivative works based on the Software, any updates, or any part thereof (except as and only to the extent any foregoing restriction is prohibited by applicable law or to the extent as may be permitted by the licensing terms governing use of any open sourced components included in or with the Software). Any attempt to do so is a violation of the rights of " + company + " and its licensors. If you breach this restriction, you may be subject to prosecution and damages. The terms of the license will govern any upgrades provided by " + company + " that replace and/or supplement the original Software, unless such upgrade is accompanied by a separate license, in which case the terms of that license will govern. You agree that you will not attempt to circumvent or defeat the security or Instructions contained in or for the Software and/or use the Software in violation of any law or third party rights.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>4.3.</b>\n");
        htmlBuff.append("You acknowledge and agree that " + company + " own(s) all intellectual property rights, title, and interest in or, if applicable, licenses to, the Software, including, but not limited to, all trademarks, copyrights, data, and content but excluding any accessed third-party libraries and content. All title and intellectual property rights in the Software may be protected by applicable copyright or other intellectual property laws and treaties. Your use of the Software is solely controlled by this EULA. Your use is subject to the Usage Rules and any terms and conditions imposed upon by the terms of your agreement with your smart phone manufacturer or service provider.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 5 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>5. &nbsp;<u>Software Changes and Updates</u>.</b>\n");
        htmlBuff.append("You agree that " + company + " may make changes to the Software and associated services in order to comply with applicable laws, to maintain or improve the Software and/or the services or for other business reasons, without notice to you and without liability for any changes in your ability to use the Software, including compatibility issues, as a result of such changes. These updates may take the form of bug fixes, enhanced functions, new software modules and completely new versions. This License does not grant any rights to obtaining future upgrades, updates or supplements of the Software. If upgrades, updates or supplements of the Software are obtained, however, the use of such upgrades or updates is governed by this EULA including any amendments that may accompany such upgrades and may be subject to additional payments and conditions.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 6 -->\n");
        // Section 6 has six subsections, 6.1 through 6.6, each opened and closed as its own
        // paragraph.
        htmlBuff.append("<b>6. &nbsp;<u>Data Use</u>.</b>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.1.</b>\n");
        htmlBuff.append("You agree that " + company + " may collect and use technical data and related information, including but not limited to technical information about your Device, system and application software, and peripherals, that is gathered periodically to facilitate the provision of software updates, product support and other services to you (if any) related to the Software. " + company + " may use this information, as long as it is in a form that does not personally identify you, to improve its products or to provide services or technologies to you.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.2.</b>\n");
        htmlBuff.append("You agree that you are solely responsible for (and that " + company + " has no responsibility to you or to any third party for) any content that you create, transmit or display while using the Software and/or any associated services and for the consequences of your actions by doing so. You acknowledge and agree that by submitting, posting or displaying any content through the use of the Software or associated services, you give " + company + " a perpetual, irrevocable, worldwide, royalty-free, and non-exclusive license to reproduce, adapt, modify, translate, publish, publicly perform, publicly display and distribute any content which you submit, post or display on or through the Software and/or any associated service. Furthermore, you agree that this EULA includes a right for " + company + " to make such content available to other companies, organizations or individuals as required for the provision of service, including any social connectivity sites designated by you. " + company + " may also disclose such personal data as may be in the possession of " + company + " to third party service providers and/or competent legal authority in order to assist in the effectuation of a rescue or law enforcement. In order to provide the Service, " + company + " may be required to transmit or distribute your content over various public networks and in various media. " + company + " may also be required to make changes to your content if so required by the technical requirements of connecting networks, devices, services or media.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.3.</b>\n");
        htmlBuff.append("If, as part of your use of the Software and/or an associated service, you download a piece of software, or purchase goods, which are provided by a third party, then your use of these other services, software or goods may be subject to separate terms between you and the third-party provider. This third-party content may be protected by intellectual property rights which are owned by the third party. Any reference or links to any third-party content does not constitute its endorsement, sponsorship or recommendation by " + company + " or its licensors. Third-party product and service information are the sole responsibility of each individual third-party vendor. It is possible that you may find some third-party content offensive, indecent or objectionable, and that, in this respect, you are at your own risk. Any opinions, advice, statements, services, offers, or other information or content expressed or made available by third parties are those of the respective authors and not of " + company + ". " + company + " neither endorses nor is responsible for the accuracy or reliability of any opinion, advice, information or statement by anyone other than authorized " + company + " employees acting in their official capacities. You understand and acknowledge that " + company + " is not responsible for and does not monitor third-party content for accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect. " + company + " does not warrant or endorse and does not assume and will not have any liability or responsibility to you or any other person for any third-party services, web sites, or for any other materials, products, or services of third parties. Third party materials and links to other web sites are provided solely as a convenience to you.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.4.</b>\n");
        htmlBuff.append("Third party services containing proprietary content, information and material may be protected by applicable intellectual property and other laws, including, but not limited to, copyright.  You agree to use such proprietary content, information or material only in the manner and for the uses permitted by such third party services. No portion of any third party content may be reproduced in any form or by any means. You agree not to modify, rent, lease, loan, sell, distribute, or create derivative works based on third party services, in any manner, and you shall not exploit such services in any unauthorized way whatsoever, including but not limited to, by trespass or burdening network capacity. You further agree not to use third party services in any manner to harass, abuse, stalk, threaten, defame or otherwise infringe or violate the rights of any other party, and that " + company + " is not in any way responsible for any such use by you, nor for any harassing, threatening, defamatory, offensive or illegal messages or transmissions that you may receive as a result of using any of the third party services.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.5.</b>\n");
        htmlBuff.append("The Software and any third party services and materials that may be accessed from, displayed on or linked to or from the Devices are not available in all languages or in all countries or locations. " + company + " makes no representation that the Software or third party services and materials are appropriate or available for use in any particular location. To the extent you choose to access the Software or such third party services or materials, you do so on your own initiative and are responsible for compliance with any applicable laws, including but not limited to applicable local laws. " + company + " and its licensors reserve the right to change, suspend, remove, or disable access to the Software at any time without notice. In no event will " + company + " be liable for the removal of or disabling of access to the Software. " + company + " may also impose limits on the use of or access to the Software without notice or liability.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("<p class=\"subPara\">\n");
        htmlBuff.append("<b>6.6.</b>\n");
        htmlBuff.append("Location data provided by the Software is for basic tracking purposes only and is not intended to be relied upon in situations where precise location information is needed or where erroneous, inaccurate or incomplete location data may lead to death, personal injury, property or environmental damage.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 7 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>7. &nbsp;<u>Term and Termination</u>.</b>\n");
        htmlBuff.append("The license granted by this EULA commences upon your use of the Software, or upon your downloading of any associated Software updates, and is effective until terminated by you or " + company + ". If you want to terminate, you may do so by ceasing to utilize the Software. You agree that " + company + " may terminate this EULA and the provision of associated services through the Software to you at any time without notice or liability to you. Reasons for " + company + " termination may include, without limitation, your breach of this EULA, any act which clearly shows you do not intend to, or are unable to, comply with the EULA, or the request or requirement of a governmental regulatory body and/or applicable law. In the event of termination, you must cease using the Software. All provisions relating to confidentiality, indemnity, proprietary rights, disclaimers of warranty, and limitations of liability shall survive the termination of this Agreement. All other rights and obligations of the parties shall cease upon termination including, but not limited to, all licenses granted hereunder. If terminated by " + company + ", " + company + " may (but shall not be required to) place a notice on your account or send an email message to your last email address known to " + company + ". " + company + " will have no liability if you do not receive " + company + "'s notification.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 8 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>8. &nbsp;<u>Commercial Items / US Government Restricted Rights</u>.</b>\n");
        htmlBuff.append("This Software and documentation have been developed entirely with private funds. The use of the Software and related documentation by any entity of the Unites States Government is restricted by the terms of this EULA. The Software and related documentation are \"Commercial Items\", as that term is defined at 48 C.F.R. &sect;2.101, consisting of \"Commercial Computer Software\" and \"Commercial Computer Software Documentation\", as specified under 48 C.F.R. &sect;12.212 or 48 C.F.R. &sect;227.7202, as applicable. Consistent with 48 C.F.R. &sect;12.212 or 48 C.F.R. &sect;227.7202-1 through 227.7202-4, as applicable, the Commercial Computer Software and Commercial Computer Software Documentation are being licensed to U.S. Government end users only as Commercial Items and with only those rights as are granted to all other end users pursuant to the terms and conditions herein. Unpublished rights are reserved under the copyright laws of the United States.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 9 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>9. &nbsp;<u>Export Restrictions</u>.</b>\n");
        htmlBuff.append("The Software may be subject to export controls or restrictions by the United States or other countries or territories. You agree to comply with all applicable U.S. and international export laws and regulations, including restrictions on destinations, end users, and end use. You agree not to export or re-export the Software to any country in violation of the export control laws of the United States of America. The Software may not be exported or re-exported into any U.S. embargoed countries or to anyone on the U.S. Treasury Department's list of Specially Designated Nationals or the U.S. Department of Commerce Denied Person's List or Entity List. By using the Software, you represent and warrant that you are not located in any such country or on any such list. You also agree that you will not use these products for any purposes prohibited by United States law, including, without limitation, the development, design, manufacture or production of nuclear, missiles, or chemical or biological weapons.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 10 -->\n");
        // Section 10 uses paraBold, as do sections 12 and 13.
        htmlBuff.append("<p class=\"paraBold\">\n");
        htmlBuff.append("<b>10. &nbsp;<u>INDEMNITY</u>.</b>\n");
        htmlBuff.append("TO THE MAXIMUM EXTENT PERMITTED BY LAW, YOU AGREE TO INDEMNIFY, DEFEND AND HOLD HARMLESS " + company + " AND ITS AFFILIATES, LICENSORS AND SUPPLIERS AND EACH OF THEIR RESPECTIVE DIRECTORS, OFFICERS, EMPLOYEES AND AGENTS FROM AND AGAINST ANY AND ALL CLAIMS, ACTIONS, SUITS OR PROCEEDINGS, AS WELL AS ANY AND ALL LOSSES, LIABILITIES, DAMAGES, COSTS AND EXPENSES (INCLUDING ATTORNEYS' FEES AND COURT COSTS) ARISING OUT OF OR IN CONNECTION WITH YOUR USE OF THE SOFTWARE.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 11 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>11. &nbsp;<u>Copyrights, Intellectual Property, Patents and Documentation</u>.</b>\n");
        htmlBuff.append("The Software is copyrighted by " + company + " and all rights are reserved (&copy; " + company + " - all rights reserved). \"" + company + "\", \"" + valleTia + "\" and related trademarks, names and logos are the property of " + company + " and are registered trademarks and/or used in the U.S. and countries around the world. The Software is protected by copyright, international treaties, and various patents. The Software and related documentation, including the Instructions, is provided \"AS IS\" and \"AS AVAILABLE\" and without condition, endorsement, representation or warranty of any kind by " + company + ". " + company + " assumes no responsibility for any typographical, technical, or other inaccuracies, errors, or omissions in such documentation.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 12 -->\n");
        // Section 12 is another bold paragraph with its heading inline.
        htmlBuff.append("<p class=\"paraBold\">\n");
        htmlBuff.append("<b>12. &nbsp;<u>DISCLAIMER OF WARRANTY ON SOFTWARE</u>.</b>\n");
        htmlBuff.append("BY USING THE SOFTWARE, YOU EXPRESSLY ACKNOWLEDGE AND AGREE THAT USE OF THE SOFTWARE IS AT YOUR SOLE RISK. THE SOFTWARE AND ANY RELATED DOCUMENTATION ARE PROVIDED 'AS IS' AND WITHOUT WARRANTY OF ANY KIND INCLUDING, WITHOUT LIMITATION, ANY IMPLIED WARRANTIES REGARDING THE CONDITION, DESIGN, SPECIFICATIONS, WORKMANSHIP, MERCHANTABILITY OR FITNESS FOR A PARTICULAR PURPOSE OR USE, OR ANY WARRANTIES THAT THE SOFTWARE IS FREE FROM LATENT DEFECTS OR DEFICIENCIES, OR THAT THE SOFTWARE AND RELATED DOCUMENTATION IS FREE FROM INFRINGEMENT OF ANY PATENT, TRADEMARK, COPYRIGHT OR PROPRIETARY RIGHT OF ANY THIRD PARTY AND SUCH WARRANTIES ARE HEREBY EXPRESSLY DISCLAIMED, TO THE GREATEST EXTENT ALLOWED BY APPLICABLE LAW. " + company + " DOES NOT WARRANT THAT THE FEATURES CONTAINED IN THE SOFTWARE WILL MEET YOUR REQUIREMENTS, OR THAT THE OPERATION OF THE SOFTWARE WILL BE UNINTERRUPTED OR ERROR-FREE, OR THAT ANY DEFECTS IN THE SOFTWARE WILL BE CORRECTED. THE ENTIRE RISK AS TO THE RESULTS AND PERFORMANCE OF THE SOFTWARE IS ASSUMED BY YOU. FURTHERMORE, " + company + " DOES NOT WARRANT OR MAKE ANY REPRESENTATIONS REGARDING THE USE OR THE RESULTS OF THE USE OF THE SOFTWARE OR RELATED DOCUMENTATION IN TERMS OF THEIR CORRECTNESS, ACCURACY, RELIABILITY, CURRENTNESS, OR OTHERWISE. " + company + " MAKES NO WARRANTIES RESPECTING ANY HARM THAT MAY BE CAUSED BY TRANSMISSION OF A COMPUTER VIRUS, HACKING BY A THIRD PARTY, WORM, TIME BOMB, LOGIC BOMB, OR OTHER SUCH COMPUTER PROGRAM.  THE SOFTWARE IS NOT INTENDED FOR USE IN THE OPERATION OF NUCLEAR FACILITIES, LIFE SUPPORT SYSTEMS, AIRCRAFT NAVIGATION OR COMMUNICATION SYSTEMS, AIR TRAFFIC CONTROL SYSTEMS, OR ANY OTHER ACTIVITIES IN WHICH THE FAILURE OF THE APPLICATION COULD LEAD TO DEATH, PERSONAL INJURY, OR SEVERE PHYSICAL OR ENVIRONMENTAL DAMAGE. NO ORAL OR WRITTEN INFORMATION OR ADVICE GIVEN BY " + company + " OR EXAMPLOTEK&reg;'s AUTHORIZED REPRESENTATIVE SHALL CREATE A WARRANTY OR IN ANY WAY INCREASE THE SCOPE OF THIS WARRANTY. SHOULD THE SOFTWARE PROVE DEFECTIVE, YOU ASSUME THE ENTIRE COST OF ALL NECESSARY SERVICING, REPAIR OR CORRECTION. SOME JURISDICTIONS DO NOT ALLOW THE DISCLAIMER OF CERTAIN WARRANTIES SO SOME OF THE FOREGOING DISCLAIMERS MAY NOT APPLY TO YOU.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 13 -->\n");
        htmlBuff.append("<p class=\"paraBold\">\n");
        htmlBuff.append("<b>13. &nbsp;<u>LIMITATION OF LIABILITY</u>.</b>\n");
        htmlBuff.append("TO THE GREATEST EXTENT PERMITTED BY LAW, REGARDLESS OF CAUSE, NEITHER " + company + ", NOR ANY OF ITS DIRECTORS, OFFICERS, EMPLOYEES, OR AGENTS, SHALL BE LIABLE TO YOU FOR (A) ANY PERSONAL INJURY OR DEATH; (B) LOSS OF OR DAMAGE TO REAL OR PERSONAL PROPERTY; (C) LOSS OF, OR DAMAGE TO, RECORDS OR DATA; (D) ANY DAMAGES CLAIMED BY YOU BASED ON ANY THIRD PARTY CLAIM; OR (E) ANY INCIDENTAL, INDIRECT, SPECIAL, EXEMPLARY, PUNITIVE OR CONSEQUENTIAL DAMAGES (INCLUDING DAMAGES FOR LOSS OF BUSINESS PROFITS, BUSINESS INTERRUPTION, LOSS OF BUSINESS INFORMATION, AND THE LIKE) ARISING OUT OF THE USE, MISUSE OR INABILITY TO USE THE SOFTWARE OR RELATED DOCUMENTATION, BREACH OR DEFAULT INCLUDING THOSE ARISING FROM INFRINGEMENT OR ALLEGED INFRINGEMENT OF ANY PATENT TRADEMARK, COPYRIGHT OR OTHER INTELLECTUAL PROPERTY RIGHT BY " + company + ", EVEN IF " + company + " OR " + company + "'S AUTHORIZED REPRESENTATIVE HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. IN NO EVENT SHALL " + company + "'S TOTAL LIABILITY TO YOU FOR ALL DAMAGES, LOSSES, AND CAUSES OF ACTION (WHETHER IN CONTRACT, TORT, INCLUDING NEGLIGENCE, OR OTHERWISE) EXCEED THE AMOUNT PAID BY YOU TO " + company + ". THE FOREGOING LIMITATIONS WILL APPLY EVEN IF THE ABOVE STATED REMEDY FAILS OF ITS ESSENTIAL PURPOSE. SOME JURISDICTIONS DO NOT ALLOW LIMITATION OF LIABILITY IN CERTAIN CIRCUMSTANCE OR FOR CERTAIN DAMAGE TYPES SUCH AS PERSONAL INJURY, OR INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO CERTAIN PORTIONS OF THIS LIMITATION MAY NOT APPLY TO YOU.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 14 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>14. &nbsp;<u>Application Updates</u>.</b>\n");
        htmlBuff.append("Upon startup the Software will automatically attempt to contact " + company + " servers to check for software updates and notify you of any new versions which may be available. Also, if an error is encountered during the running of the Software, information on the cause of the error may be reported to " + company + " servers to help diagnose and repair any issues. Personal information is neither transmitted to nor stored on " + company + " servers during this process, and no such information will be disclosed to any third party.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 15 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>15. &nbsp;<u>Governing Law</u>.</b>\n");
        // Governing-law text is fixed; only the company string varies.
        htmlBuff.append("This EULA will be governed and construed in all respects by the laws of the State of California without regard to its conflict of laws and provisions. You and " + company + " agree to submit to the exclusive jurisdiction of the courts located within the County of Placer, State of California, to resolve any legal matter arising from this EULA.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Section 16 -->\n");
        htmlBuff.append("<p class=\"para\">\n");
        htmlBuff.append("<b>16. &nbsp;<u>General</u>.</b>\n");
        htmlBuff.append("This EULA constitutes the entire agreement between the parties with respect to the subject matter hereof. Any headings are provided for convenience only. You may not assign this EULA or any of your rights or obligations hereunder, but " + company + " may assign this EULA and any of its rights and obligations hereunder and this EULA shall inure to the benefit of and is binding on " + company + "'s respective successors and permitted assigns. The failure of " + company + " to exercise or enforce any right under this EULA shall not constitute a waiver of such right. All rights and remedies granted to " + company + " are cumulative and not alternate. If any provision of this EULA is found invalid or unenforceable, such invalidity or unenforceability shall not affect the remaining terms and conditions of this EULA, and the parties shall substitute a valid provision that most nearly approximates the intent and economic effect of the invalid or unenforceable one.\n");
        htmlBuff.append("</p>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- Footer -->\n");
        // The footer sits inside the outer paragraph, after section 16, with no class of its own.
        htmlBuff.append("For questions regarding the use of the Software, please contact us at "
            + "the email address below.<br/>\n");
        // The address is printed as plain text rather than a mailto link, while the URL on the
        // next line is a link.
        htmlBuff.append("&nbsp;&nbsp;EMail: "+helpEmail+"<br/>\n");
        htmlBuff.append("&nbsp;&nbsp;URL: <a href=\""+helpURL+"\">"+helpURL+"</a><br/>\n");
        htmlBuff.append("\n");
        htmlBuff.append("<!-- ========================================= -->\n");
        // Closes the outer 12pt paragraph opened right after <body>.
        htmlBuff.append("</p>\n");
        htmlBuff.append("</body>\n");
        // The finished document is returned without trimming.
        htmlBuff.append("</html>\n");
        htmlBuff.append("");
        // return created page
        return htmlBuff.toString();
    }

    // ------------------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView and any view lookup, as the Activity lifecycle requires.
        super.onCreate(savedInstanceState);
        // Activity Set Content View ..
        setContentView(R.layout.gts_license);
        // Defaults to false when the intent has no extras, when the key is absent, or when reading
        // the extras throws.
        boolean isMenuSelected = false;
        try {
            // getExtras returns null for an intent without extras, which is why the conditional
            // below checks for null.
            Bundle extra = this.getIntent().getExtras();
            isMenuSelected = (extra != null)?
                extra.getBoolean(BUNDLE_menuSelected,false) :
                false;
        } catch (Throwable th) {
            // ignore
        }
        // Runs after setContentView. Without the layout, every findViewById in _initUI would
        // return null and the null checks would leave the page empty.
        this._initUI(isMenuSelected);
    }

    /** Called when the activity is resumed. */
    @Override
    public void onResume()
    {
        // Nothing is refreshed on resume; the content built once in onCreate stays as it was.
        super.onResume();
    }

    /** Called just before leaving this activity. */
    @Override
    public void onDestroy()
    {
        // The log line is written before super.onDestroy, so it appears before the activity is
        // torn down.
        GTClient.PLog.d("GTC","[abo] Destroying License page ...");
        super.onDestroy();
    }

    // ------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                GTClient gtc = GTClient.getInstance();
                Settings settings = gtc.getSettings();
                // Read fresh on each tap, so an agreement stored while the page is open takes
                // effect at once.
                boolean agreedAlready = settings.getLicenseAgree();
                if (agreedAlready) {
                    // A user who already agreed leaves with RESULT_OK and an empty Intent. One who
                    // has not is asked through the exit dialog instead.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    this._askToExitLicense();
                }
                // Returning true consumes the event, so the default up navigation does not also
                // run.
                return true; 
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

    }

    // ------------------------------------------------------------------------

    /** Handle key presses.
    *** @param kcode  The key code
    *** @param event  The event of the key code
    **/
    @Override 
    public boolean onKeyDown(int kcode, KeyEvent event)
    {
        // The back key follows the same rule as the home item: finish if already agreed, otherwise
        // ask.
        if (kcode == KeyEvent.KEYCODE_BACK) {
            GTClient gtc = GTClient.getInstance();
            Settings settings = gtc.getSettings();
            boolean agreedAlready = settings.getLicenseAgree();
            if (agreedAlready) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                this._askToExitLicense();
            }
            // Returning true consumes the back press, so the default finish does not happen; the
            // page closes only through the finish calls in this class.
            return true;
        } else {
            // Other keys keep their default handling.
            return super.onKeyDown(kcode, event);
        }
    }
    
    // ------------------------------------------------------------------------

    private void _askToExitLicense() 
    {
        // Declared final because the cancel listener below uses it.
        final GTClient gtc = GTClient.getInstance();
        // The client is suspended while the dialog is shown. Cancel lifts the suspension, while
        // Exit finishes the page and leaves the client suspended.
        gtc.setSuspended(true);
        String ttl = getString(R.string.ExitApp_title);
        String msg = getString(R.string.ExitApp_wouldYouLikeTo);
        // When events are still unsent, the message becomes the ExitApp_wouldYouLikeTo text, a
        // space, and the ExitApp_discardEvents text.
        if (gtc.hasUnsentEvents()) {
            msg += " ";
            msg += getString(R.string.ExitApp_discardEvents);
        }
        // The arguments are the context, title and message, then the Exit listener, no middle
        // listener, and the cancel listener.
        Compat.ShowModalDialog(mContext,
            ttl,
            msg,
            new Compat.OnClickListener() {
                // Each listener supplies its own button label through getTitle, read from string
                // resources when asked.
                public String getTitle() {
                    return getString(R.string.ExitApp_exitButton);
                }
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    // Disagree uses the same code when there is no stored agreement, so the caller
                    // handles both exits alike.
                    setResult(821, new Intent()); // not yet agreed
                    finish(); // exit LicensePage
                }
            },
            null,
            new Compat.OnClickListener() {
                public String getTitle() {
                    return getString(R.string.ExitApp_cancelButton);
                }
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    // Lifts the suspension set when the dialog opened, then dismisses the dialog,
                    // leaving the license page open.
                    gtc.setSuspended(false);
                    dialog.cancel();
                }
            }
        );
    }

    // ------------------------------------------------------------------------

}
