/*
 * Lists the actions the analytics layer can report, each paired with a human-readable label. The
 * tracker names its events from the constant name (for example AddDaltetiaStep1), not from the
 * label, so the label is only reached through toString and equalsName. Constants are grouped by
 * screen: onboarding and login, the device list and pairing flow, device detail and editing,
 * account and profile, about, community, returns and messaging.
 */
package com.daltetia.sdk.analytics;

public enum AnalyticsAction
{
    /**
     * Labels are free text and need not match the constant: AutoLogin carries "Autologin" and
     * GiveWisitki carries "Give Daltetia", so renaming a constant changes the tracked event name
     * but leaves the label as it was.
     */
    Tutorial("Tutorial"),
    AutoLogin("Autologin"),
    Login("Login"),
    CreateAccount("Create account"),
    PrivacyPolicy("Privacy policy"),
    TermsOfUse("Terms of Use"),
    ForgotPassword("Forgot password"),

    DaltetiaList("Daltetia list"),
    UseCase1("Use case 1"),
    UseCase2("Use case 2"),
    AddDaltetiaStep1("Add Daltetia step 1"),
    AddDaltetiaStep2("Add Daltetia step 2"),
    AddDaltetia("Add Daltetia"),
    AddDaltetiaSuccess("Add Daltetia success"),
    AddDaltetiaFirmwareUpdate("Add Daltetia firmware update"),
    AddDaltetiaChooseName("Add Daltetia choose name"),
    AddDaltetiaChoosePicture("Add Daltetia choose picture"),
    BleDaltetiaFirmwareUpdate("BleDaltetiaFirmwareUpdate"),

    DaltetiaDetail("Daltetia Detail"),
    DaltetiaDetailShare("Daltetia detail share"),
    DaltetiaDetailEdit("Daltetia detail edit"),
    DaltetiaDetailSettings("Daltetia detail settings"),
    DaltetiaDetailOpenMap("Daltetia detail open map"),
    DaltetiaDetailCloseMap("Daltetia detail close map"),
    DaltetiaDetailOpenWarning("Daltetia detail open warning"),
    DaltetiaDetailOpenMapWarning("Daltetia detail open map warning"),
    DaltetiaDetailCloseMapWarning("Daltetia detail close map warning"),
    RingDaltetia("Ring Daltetia"),
    EditDaltetia("Edit Daltetia"),
    EditName("Edit name"),
    EditIcon("Edit icon"),
    EditPicture("Edit picture"),
    EditPictureTakePhoto("Edit picture Take photo"),
    EditPictureFromGallery("Edit picturre From gallery"),
    EditPicutreCancelPhoto("Edit picture Cancel photo"),
    EditSave("Edit save"),
    EditCancel("Edit cancel"),
    FirwmareUpdate("Firmware update"),
    ShareDaltetia("Share Daltetia"),
    ShareDaltetiaInformation("Share Daltetia information"),
    GiveWisitki("Give Daltetia"),
    GiveWisitkiInformation("Give Daltetia Information"),
    ShareWisitkiProfile("Share Daltetia profile"),
    UnshareDaltetia("Unshare Daltetia"),

    Account("Account"),
    AccountShop("Account shop"),
    AccountHelp("Account help"),
    Logout("Logout"),
    Profile("Profile"),
    ProfilePhoto("Profile photo"),
    ProfileTakePhoto("Profile take photo"),
    ProfileFromGallery("Profile from gallery"),
    ProfileCancelPhoto("Profile cancel photo"),
    ProfileEdit("Profile edit"),
    ProfileCancelEdit("Profile cancel edit"),
    ProfileValidateEdit("Profile validate edit"),

    About("About"),
    RateApp("Rate app"),
    LikeFacebook("Like Facebook page"),
    BugReport("Bug report"),
    AboutDaltetia("About Daltetia"),

    Community("Community"),
    RefreshThreads("Refresh threads"),

    ReturnDaltetia("Return Daltetia"),
    ReturnDaltetiaFound("Return Daltetia found"),
    ReturnDaltetiaInformation("Return Daltetia information"),
    ReturnDaltetiaCancel("Return Daltetia cancel"),

    Thread("Thread"),
    SendMessage("Send message"),
    Wistback("Wistback"),

    EditColor("Edit Color"),

    end("end");

    /**
     * Display label only; changing it does not change what the tracker sends, since the tracker
     * uses the enum's name() instead.
     */
    private final String name;

    private AnalyticsAction(String name) {
        this.name = name;
    }

    /**
     * Case-sensitive match against the label, not the constant name: Login.equalsName("Login") is
     * true, but AutoLogin.equalsName("AutoLogin") is false because its label is "Autologin". A
     * null argument returns false.
     */
    public boolean equalsName(String otherName) {
        return otherName != null && name.equals(otherName);
    }

    /**
     * Returns the label, so string concatenation and logging show "Create account" rather than
     * CreateAccount.
     */
    @Override
    public String toString() {
        return name;
    }
}
