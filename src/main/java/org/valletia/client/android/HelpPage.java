package org.valletia.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

import org.valletia.client.android.cgtsfre.R;
import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.PlatformInterface;

public class HelpPage
    extends ActionBarActivity
{
    
    // ------------------------------------------------------------------------
    
    private static final boolean SHOW_HelpActionBar = true; 
    
    // ------------------------------------------------------------------------
    
    private boolean didInitUI = false;
    
    /**
     * Each view field stays null when the layout lacks that id, so every use in _initUI checks for
     * null before touching it.
     */
    private TextView   appHeader     = null;
    private WebView    helpText      = null;
    private Button     btnOK         = null;
    private TextView   copyright     = null;
    
    private Vector<Button>     btnColorList    = new Vector<Button>();
    private Vector<TextView>   textColorList   = new Vector<TextView>();
    private Vector<TextView>   labelColorList  = new Vector<TextView>();
    
    // ------------------------------------------------------------------------
    
    private void _initUI() {
        // The flag makes _initUI run at most once; a second pass would add the same views to the
        // colour lists again and register the listeners again.
        if (this.didInitUI) {
            GTClient.PLog.i("GTC", "[hlp] Help UI already initialized");
            return;
        } else {
            // The flag is set before any setup work, so an exception later in the method still
            // leaves the UI marked as initialized.
            this.didInitUI = true;
        }
        GTClient gtc                  = GTClient.getInstance();
        final PlatformInterface pif   = gtc.getPlatform();
        // The title joins the two parts with one space, e.g. an application name "Tracker" and an
        // hp_title of "Help" give "Tracker Help"; the same string goes to the header and the
        // action bar.
        String hdrTitle               = pif.getApplicationName() + " " + this.getString(R.string.hp_title);
        
        // app header
        this.appHeader = (TextView)this.findViewById(R.id.hp_HelpHeader);
        if (this.appHeader != null) {
            this.appHeader.setText(hdrTitle);
            // Tapping the header closes the page exactly like the OK button, returning RESULT_OK
            // with an empty Intent to the caller.
            this.appHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            });
        }
        
        // Show ActionBar in Help page
        if (SHOW_HelpActionBar) {
            // The in-layout header content is hidden only after the action bar calls succeed; if
            // any of them throws, the Throwable is swallowed and that header stays visible as the
            // title.
            try {
                Compat.ShowActionBar(this,hdrTitle);
                Compat.GetActionBar(this).setDisplayHomeAsUpEnabled(true);     // show "Up" caret (< -)
                Compat.GetActionBar(this).setHomeButtonEnabled(true);
                View appHeaderContent = this.findViewById(R.id.hp_HelpHeaderContent);
                if (appHeaderContent != null) {
                    appHeaderContent.setVisibility(View.GONE);
                }
            } catch (Throwable t) { 
                // ignore ActionBar issues
            }
        }

        // help text
        this.helpText = (WebView)this.findViewById(R.id.hp_HelpText);
        if (this.helpText != null) {
            // The HTML is rebuilt from platform values each time _initUI runs; getHelpPageHtml
            // chooses which variant is shown.
            String html = this.getHelpPageHtml();
            this.helpText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null); // not a data: URL, so a '#' in the style sheet does not end the page
        }

        // OK button
        this.btnOK = (Button)this.findViewById(R.id.hp_btnOK);
        if (this.btnOK != null) {
            // The button is added to the colour list before resetColorTheme runs at the end of
            // _initUI, so it receives the theme's button colours.
            this.btnColorList.add(this.btnOK);
            this.btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            });
        }
        
        // copyright
        this.copyright = (TextView)this.findViewById(R.id.hp_Copyright);
        if (this.copyright != null) {
            this.copyright.setText(pif.getCopyright());
            this.labelColorList.add(this.copyright);
        }
        
        // -----------------------------------------
        
        this.resetColorTheme();
    }
    
    // ------------------------------------------------------------------------
    
    public boolean resetColorTheme()
    {
        // The background view is looked up on every call, so this public method can reapply the
        // theme later; the colour lists are not rebuilt and keep whatever _initUI collected.
        View activityView = this.findViewById(R.id.hp_backgroundView);
        // The result is whatever ColorTheme.ResetPageColors reports.
        return ColorTheme.ResetPageColors(this, activityView, null, this.labelColorList, this.textColorList, this.btnColorList);
    }
    
    // ------------------------------------------------------------------------
    
    private String getHelpPageHtml()
    {
        // Returns the general page; privateHelpPageHtml builds a shorter alternative with only a
        // description and a contact address.
        return this.generalHelpPageHtml();
    }
    
    /**
     * Fills a description paragraph and a mailto link from the platform's application name,
     * company name and company email.
     */
    private String privateHelpPageHtml()
    {
        GTClient gtc                = GTClient.getInstance();
        PlatformInterface pif       = gtc.getPlatform();

        /* company email address */
        String helpEMail            = pif.getCompanyEmail();

        // The trademark sign is appended as the HTML entity &#8482;, so this string renders
        // correctly only inside the HTML page, not as plain view text.
        String p_appName            = pif.getApplicationName() + "&#8482;";
        String p_company            = pif.getCompanyName();
        
        /* html text */
        String helpPageText = "";
        helpPageText += "" +
            "<html>\n" +
            "<head>\n" +
            "<style type=\"text/css\">\n" +
            "body          { color: #333333; }\n" +
            "P.para        {   }\n" +
            "P.paraBold    { font-weight:bold;  }\n" +
            "P.subParaBold { text-indent:20px; font-weight:bold; }\n" +
            "P.subPara     { text-indent:20px;  }\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<p align=\"left\" style=\"font-size:12pt;\">\n" +
            "<!-- ========================================= -->\n" +
            "<b>Description:</b><br/>\n" +
            "<b>" + p_appName + "</b> is the official mobile GPS tracking application from " + p_company + ".<br/><br/>\n" +
            "Please contact " + p_company + " at the email address below for more information regarding how to set up and " +
            "use this application with their GPS tracking services.<br/><br/>" +
            "&nbsp;&nbsp;EMail: <a href=\"mailto:" + helpEMail + "\">" + helpEMail + "</a><br/>\n" +
            "</p>\n" +
            "</body>\n" +
            "</html>\n" +
            "";
        return helpPageText;
        
    }

    /**
     * Builds the default page: a description, the supported server modules, setup instructions and
     * contact links. The company name and download link are fixed strings, while the email and
     * help URL come from the platform.
     */
    private String generalHelpPageHtml()
    {
        GTClient gtc                = GTClient.getInstance();
        PlatformInterface pif       = gtc.getPlatform();

        /* html related URLs */
        String helpEMail            = pif.getCompanyEmail();
        // The help URL appears three times in the page: once in the instructions and once as the
        // URL line of the contact block, each time as both link target and visible text.
        String helpURL              = pif.getCompanyHelpURL();
        pif.getCompanyWebsite();

        String p_appName            = pif.getApplicationName() + "&#8482;";
        String p_company            = "Northwind Tracking<sup>&reg;</sup> Company";
        String p_valleTia            = "OpenGTS<sup>&reg;</sup>";
        // The download link is written as plain text rather than an anchor, so unlike the help URL
        // and email it is not clickable.
        String p_openGTSurl         = "http://www.gts-server.example";
        
        /* html text */
        String helpPageText = "";
        helpPageText += "" +
            "<html>\n" +
            "<head>\n" +
            "<style type=\"text/css\">\n" +
            "body          { color: #333333; }\n" +
            "P.para        {   }\n" +
            "P.paraBold    { font-weight:bold;  }\n" +
            "P.subParaBold { text-indent:20px; font-weight:bold; }\n" +
            "P.subPara     { text-indent:20px;  }\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<p align=\"left\" style=\"font-size:12pt;\">\n" +
            "<!-- ========================================= -->\n" +
            "<b>Description:</b><br/>\n" +
            "<b>" + p_appName + "</b> is an official mobile GPS tracking application for the <b>" + p_valleTia + "</b> and GTS Enterprise (GTSE) platforms, available " +
            "from " + p_company + "   The <b>" + p_valleTia + "</b> GPS tracking server software can be download at the following link:<br/>\n" +
            "&nbsp;&nbsp;" + p_openGTSurl + "<br/>\n" +
            "<br/>\n" +
            "<b>" + p_appName + "</b> works with the following GTS device communication server (DCS) modules:<br/>\n" +
            "&nbsp;gprmc - Available in the <b>" + p_valleTia + "</b> package.<br/>\n" +
            "&nbsp;ctrac - Available as an add-on to the GTS Enterprise.<br/>\n" +
            "<br/>\n" +
            "<!-- ========================================= -->\n" +
            "<b>Instructions:</b><br/>\n" +
            "To start using <b>" + p_appName + "</b> to track your mobile device, you will first need to set up your " +
            "<b>" + p_valleTia + "</b> or GTS Enterprise server software.  Once this is complete, you can enter the " +
            "URL of the service that will be accepting your tracking data on the 'Settings' page of the <b>" + p_appName + "</b> application.<br/>\n" +
            "Complete information and instructions for configuring the <b>" + p_appName + "</b> application can be found " +
            "on the following link:<br/>\n" +
            "&nbsp;&nbsp;<a href=\"" + helpURL + "\">" + helpURL + "</a><br/>\n" +
            "<br/>\n" +
            "<!-- ========================================= -->\n" +
            "If you have any questions or issues regarding the use of this GPS tracking application, please contact us via email at the address below.<br/>\n" +
            "&nbsp;&nbsp;EMail: <a href=\"mailto:" + helpEMail + "\">" + helpEMail + "</a><br/>\n" +
            "&nbsp;&nbsp;URL: <a href=\"" + helpURL + "\">" + helpURL + "</a><br/>\n" +
            "</p>\n" +
            "</body>\n" +
            "</html>\n" +
            "";
        return helpPageText;
        
    }

    // ------------------------------------------------------------------------
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before _initUI, since findViewById finds no views until then and
        // every null-checked setup step would be skipped.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gts_help);
        // The didInitUI guard prevents repeated setup if _initUI is reached again on this
        // instance.
        this._initUI();
    }
    
    /** Called when the activity is resumed/becomes visible */
    @Override
    public void onResume() {
        // Nothing happens on resume beyond the superclass call; the colour theme is applied only
        // during _initUI.
        super.onResume();
    }

    /** Called when the activity is destroyed */
    @Override
    public void onDestroy() {
        GTClient.PLog.d("GTC", "[hlp] Destroying Help page ...");
        // Only a debug log precedes the superclass teardown.
        super.onDestroy();
    }

    /** Called when a key is pressed; the back button closes the page */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false; 
        // Back closes the page with RESULT_OK, the same result as the OK button, and reports the
        // key as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.setResult(Activity.RESULT_OK, new Intent()); 
            this.finish();
            handled = true;
        } else {
            // Other keys get the default handling, and its return value is passed on unchanged.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
