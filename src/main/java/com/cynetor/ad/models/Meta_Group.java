/*
 * Plain bean holding one ad: its texts and media urls, where a click leads (click url, deeplink,
 * app package), the interaction type, the urls hit on a click, per-event trackings, win notices
 * and two video lengths. Every field has a matching getter and setter, which fastjson uses when
 * AdManager turns the server's "ad" object into this class. The three lists start empty, so an
 * answer that lacks them gives empty lists rather than null, though a setter can still store null.
 * Being Serializable, it carries its Ad_Trackings along when passed as an intent extra.
 */
package com.cynetor.ad.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server returns it (JSON keys match the field names), handed between the SDK
 * and its screens as an intent extra.
 */
public class Meta_Group implements Serializable {
    private String request_Id;
    private String ad_Title;
    private String descriptions;
    private String icon;
    private String image_Url;
    private String video_Url;
    private String video_End_Url;
    private String html_Snippet;
    /**
     * The page the caller falls back to when StringUtils.openDeeplink returns false, and the url
     * TrackingReporter.openClickUrl opens in the in-app browser.
     */
    private String click_Url;
    private String deeplink;
    private String app_Package;
    private int interaction_Type;
    /**
     * Urls hit on a click; TrackingReporter.reportClick fills their touch and size macros before
     * each GET.
     */
    private List<String> click_Track = new ArrayList<>();
    /**
     * TrackingReporter.reportEvent hits only the entries whose event type matches, e.g. 1 for
     * impression, or 1001, 1002 and 1003 for download finished, install started and installed.
     */
    private List<Ad_Trackings> ad_Trackings = new ArrayList<>();
    private List<String> win_Notice_Urls = new ArrayList<>();
    private int video_Duration;
    private int video_Keep_Duration;

    public String getRequest_Id() { return request_Id; }
    public void setRequest_Id(String request_Id) { this.request_Id = request_Id; }
    public String getAd_Title() { return ad_Title; }
    public void setAd_Title(String ad_Title) { this.ad_Title = ad_Title; }
    public String getDescriptions() { return descriptions; }
    public void setDescriptions(String descriptions) { this.descriptions = descriptions; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getImage_Url() { return image_Url; }
    public void setImage_Url(String image_Url) { this.image_Url = image_Url; }
    public String getVideo_Url() { return video_Url; }
    public void setVideo_Url(String video_Url) { this.video_Url = video_Url; }
    public String getVideo_End_Url() { return video_End_Url; }
    public void setVideo_End_Url(String video_End_Url) { this.video_End_Url = video_End_Url; }
    public String getHtml_Snippet() { return html_Snippet; }
    public void setHtml_Snippet(String html_Snippet) { this.html_Snippet = html_Snippet; }
    public String getClick_Url() { return click_Url; }
    public void setClick_Url(String click_Url) { this.click_Url = click_Url; }
    public String getDeeplink() { return deeplink; }
    public void setDeeplink(String deeplink) { this.deeplink = deeplink; }
    public String getApp_Package() { return app_Package; }
    public void setApp_Package(String app_Package) { this.app_Package = app_Package; }
    public int getInteraction_Type() { return interaction_Type; }
    public void setInteraction_Type(int interaction_Type) { this.interaction_Type = interaction_Type; }
    public List<String> getClick_Track() { return click_Track; }
    public void setClick_Track(List<String> click_Track) { this.click_Track = click_Track; }
    public List<Ad_Trackings> getAd_Trackings() { return ad_Trackings; }
    public void setAd_Trackings(List<Ad_Trackings> ad_Trackings) { this.ad_Trackings = ad_Trackings; }
    public List<String> getWin_Notice_Urls() { return win_Notice_Urls; }
    public void setWin_Notice_Urls(List<String> win_Notice_Urls) { this.win_Notice_Urls = win_Notice_Urls; }
    public int getVideo_Duration() { return video_Duration; }
    public void setVideo_Duration(int video_Duration) { this.video_Duration = video_Duration; }
    public int getVideo_Keep_Duration() { return video_Keep_Duration; }
    public void setVideo_Keep_Duration(int video_Keep_Duration) { this.video_Keep_Duration = video_Keep_Duration; }
}
