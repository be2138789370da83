/*
 * Static entry points for the script layer. Each method hands its call on to GameActivity.instance
 * or to one of the Ads, Emulator, IAPMgr, DownloadMgr or PermissionUtil singletons. Callback
 * parameters are script function names that are stored for a later call, as setBackPress and
 * requestPermission show by ending in GameActivity.callJS. Yes/no answers come back as int 1 or 0.
 * Several getters catch any exception and return a fixed default instead.
 */
package snes;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.emu.download.DownloadMgr;
import com.iap.IAPMgr;
import com.iap.Purchase;

public class JSBridge {


    public static void openInStore(){
        GameActivity.instance.openInStore();
    }

    public static String getVersionShort(){
        String versionCode = "0";
        try {
            final PackageInfo pInfo = GameActivity.instance.getPackageManager().getPackageInfo(GameActivity.instance.getPackageName(), 0);
            // The numeric versionCode comes back as a string, so 42 becomes "42". Any failure,
            // such as a null `instance`, leaves the default "0".
            versionCode = "" + pInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getBuildVersion(){
        String versionName = "0.0";
        try {
            final PackageInfo pInfo = GameActivity.instance.getPackageManager().getPackageInfo(GameActivity.instance.getPackageName(), 0);
            // Concatenating with "" turns a null versionName into the text "null" rather than
            // null. The fallback "0.0" is used only when the lookup throws.
            versionName = "" + pInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getAppKey() {
        try {
            // The literal fallback is returned only if this call throws, for example while
            // `instance` is still null.
            return GameActivity.instance.getPackageName();
        } catch (Exception e){
            return "nes.bros";
        }
    }

    public static String getStorageSNES(){
        try{
            // The fixed path is used only when DownloadMgr throws while resolving its folder.
            return DownloadMgr.instance().getFolderStorage();
        }catch (Exception e){
            return "sdcard/StorageNES";
        }
    }

    public static int checkAppExist(String packageID){
        if(GameActivity.instance.isPackageExisted(packageID))
            return 1;
        else
            return 0;
    }

    public static void openApp(String packageID){
        // Returns early when the package is not installed. getLaunchIntentForPackage returns null
        // for a package with no launcher activity, and the resulting startActivity failure is
        // swallowed.
        if(checkAppExist(packageID) == 0)
            return;
        try{
            Intent i = GameActivity.instance.getPackageManager().getLaunchIntentForPackage(packageID);
            GameActivity.instance.startActivity(i);
        }catch (Exception e){
        }
    }

    public static void requestPermission(String callback){
        // The callback name is stored by PermissionUtil and called once storage access is granted,
        // which may happen at once if access is already held.
        PermissionUtil.requestPermissionStorage(callback);
    }




    public static void initIAP(String key){
        IAPMgr.instance().initBilling(key);
    }

    public static void purchaseItem(String itemID){
        IAPMgr.instance().onPurchaseItem(itemID);
    }

    public static void consumeItem(String signature, String itemInfo){
        try{
            // The item type is fixed to "inapp". Any exception from building the Purchase or
            // consuming it is printed and swallowed, so the script gets no error result from this
            // path.
            Purchase itemInfoObj = new Purchase("inapp", signature, itemInfo);
            IAPMgr.instance().onConsumeItem(itemInfoObj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showInterstitialAds(){
        Ads.instance().showAds();
    }


    public static void setDownloaderCallback(String startCb, String progressCb, String finishCb, String errorCb){
        DownloadMgr.instance().setCallback(startCb,progressCb,finishCb,errorCb);
    }

    public static void setAdsCallback(String onLoaded, String onFailed, String onReward){
        Ads.instance().setAdsCallback(onLoaded, onFailed, onReward);
    }

    public static void setIAPCallback(String successCB, String errorCB){
        IAPMgr.instance().setJSCallback(successCB,errorCB);
    }


    public static void setBackPress(String callback){
        GameActivity.instance.setBackPress(callback);
    }

    public static void setOpenRomSuccess(String callback){
        Emulator.instance().setOpenRomSuccess(callback);
    }

    public static void pauseGame(int isPause){
        Emulator.instance().doPauseEmulator(isPause);
    }

    // =================================================================
    // Game
    // =================================================================

    public static void openGame(String md5){
        // Emulator gets the md5 before DownloadMgr.openGame runs. Keep this order when changing
        // either step.
        Emulator.instance().setCurrentGame(md5);
        DownloadMgr.instance().openGame(md5);
    }

    public static void downloadGame(String url, String md5){
        DownloadMgr.instance().downloadGame(url, md5);
    }

    public static void downloadImage(String url, String md5){
        DownloadMgr.instance().downloadImage(url, md5);
    }

    public static void closeGame(){
        Emulator.instance().closeGame();
    }

    public static void resetGame(String callback, String md5){
        Emulator.instance().resetGame(callback, md5);
    }

    public static void saveGame(String fileIndex, String md5){
        Emulator.instance().saveGame(fileIndex, md5);
    }

    public static void loadGame(String fileIndex, String md5){
        Emulator.instance().loadGame(fileIndex, md5);
    }

    public static void deleteSlot(String slot, String md5) {
        Emulator.instance().deleteSlot(slot, md5);
    }

    public static void enableSound(int enable){
        Emulator.instance().enableSound(enable);
    }

    public static void gamePadPress(int buttonType){
        Emulator.instance().emulatorAction(buttonType);
    }

    public static void resizeGame(int screenType){
        Emulator.instance().resizeScreen(screenType);
    }

    public static void getSaveFiles(String callbackJS, String md5){
        Emulator.instance().getSaveFiles(callbackJS, md5);
    }

    public static int checkGameAvailable(String md5){
        // Converts DownloadMgr's boolean to 1 or 0 for the script side. checkImageAvailable below
        // works the same way.
        if(DownloadMgr.instance().isGameExists(md5))
            return 1;
        else
            return 0;
    }

    public static int checkImageAvailable(String md5){
        if(DownloadMgr.instance().isImageExists(md5))
            return 1;
        else
            return 0;
    }

    public static void logGame(String key) {
        // Only writes to the log. No analytics call is made.
        GameActivity.Log("logGame : " + key);
    }
}
