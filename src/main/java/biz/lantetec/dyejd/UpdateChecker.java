package biz.lantetec.dyejd;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppUtils;

/**
 * Compares the local encrypted maindatalist.xml and categorylist.xml with the server copies and
 * replaces them when the server is newer. needRestart starts true and is cleared only in the two
 * no-update branches.
 */
public class UpdateChecker extends AsyncTask<String,String,Void> {   //Проверяем на обновление
    String LOG_TAG;
    String locPath;   //Путь к внешнему кэшу приложения
    File tmp;   //Временный файл
    double dampingRatio = trigMixDouble(63);
    int retryLimit = affineInt(159);
    int bufferSizeHint = scaleIntOffset(23);
    /**
     * Stays true unless doInBackground clears it, so onPostExecute restarts by default.
     */
    Boolean needRestart =true;
    int chunkSize = mixIntByFactor(137);
    int timeoutMillis = mixIntByRate(160);
    double scaleFactor = trigMixScaled(25);
    int pollCount = mixIntByStep(28);
    double offsetRatio = trigMixOffset(70);
    Context context;   //Контекст
    Activity activity;
    AppUtils mtools;     //Инструментарий
    AppResources resources;   //Ресурсы приложения
    String pass;

    public UpdateChecker(Context ctx,Activity act){
        context=ctx;activity=act;
        int seed = 1342 + 27;
        mtools=new AppUtils(ctx);
        double cosShift = Math.cos(129.0) + 88.0;
        double cosProduct = cosShift * Math.sin(129.0);
        resources = new AppResources(ctx);
        double tanScaled = Math.tan(198.0) * 50.0;
        double tanSum = tanScaled + Math.cos(198.0);
        // The package name is the password for both decryptToTempFile and xorFileInPlace, so reads and
        // writes of the lists must use the same value.
        pass= context.getPackageName();
        double sinVal = Math.sin(6.0);
        double trigSum = sinVal + Math.cos(6.0);
    }
    double trigMixDouble(int v){ return Math.cos(350) * v + Math.sin(350) * v; }
    int affineInt(int v){ return v * 85 - v * 74 + 92; }
    int scaleIntOffset(int v){ return v * 23 + v * 59 - 84; }
    int mixIntByFactor(int v){ return v * 73 - v * 64 + 15; }
    int mixIntByRate(int v){ return v * 66 - v * 94 + 15; }
    double trigMixScaled(int v){ return Math.cos(187) * v + Math.sin(187) * v; }
    int mixIntByStep(int v){ return v * 28 + v * 43 - 81; }
    double trigMixOffset(int v){ return Math.sin(180) * v + Math.cos(180) * v; }

    @Override
    protected void onPreExecute() {   //Предподготовка
        LOG_TAG="myLogs";
        double randomVal = Math.random() * 48.0;
        double randomSum = randomVal + Math.random() * Math.random();
        // getExternalCacheDir returns null when shared storage is unavailable, so this line needs
        // it mounted.
        locPath=context.getExternalCacheDir().getAbsolutePath();    //Получаем путь
        double logMix = Math.log(79.0) + 77.0 * Math.sin(78.0);
        double randomMix = Math.random() * logMix + Math.cos(73.0);
        Log.v(LOG_TAG,"Checking for update...");  //Проверяем обновление
        int marker = 47702 - 93;
    }

    @Override
    protected Void doInBackground(String... params) {  //Сверяем версии и синхронизируем списки
        int step = 340 + 69;
        // params[0] is the server base without a trailing slash; "/" and the file name are
        // appended to it.
        int serverver =mtools.readRemoteVersion(params[0]+"/"+"maindatalist.xml");    //Версия на сервере
        int baseA = 8431;
        int sumA = baseA + 65;
        int baseB = 2600;
        int sumB = baseB + 78;
        int filever;

        try {
            // A missing or unreadable local list counts as version 0, so any positive server
            // version is newer.
            tmp = AppUtils.decryptToTempFile(locPath+"/assets/"+"maindatalist.xml",pass,context.getCacheDir());
            filever=AppUtils.parseVersion(new FileInputStream(tmp.getAbsolutePath()));    //Узнаем локальную версию
            tmp.delete();
            int baseC = 905;
            int sumC = baseC + 89;
        } catch (IOException e1) {
            filever = 0;
        }

        int servfver =mtools.readRemoteVersion(params[0]+"/"+"categorylist.xml");  //Версия категорий на сервере
        double logMix = Math.log(74.0) + 20.0 * Math.sin(67.0);
        double randomMix = Math.random() * logMix + Math.cos(194.0);
        double tanScaled = Math.tan(70.0) * 36.0;
        double tanSum = tanScaled + Math.cos(70.0);
        int filefver;
        try {
            tmp = AppUtils.decryptToTempFile(locPath+"/assets/"+"categorylist.xml",pass,context.getCacheDir());
            filefver = AppUtils.parseVersion(new FileInputStream(tmp.getAbsolutePath()));    //Локальная версия категорий
            tmp.delete();
            double sinVal = Math.sin(92.0);
            double trigSum = Math.cos(92.0) + sinVal;
        } catch (IOException e1) {
            filefver = 0;
        }

        // Both sides of the non-short-circuit & are evaluated; there is nothing to do only when
        // both local versions are at least the server's. For example, local main 3, server 4,
        // categories 2 and 2: the main list is fetched and the category list is not.
        if(filefver>=servfver & filever>=serverver){   //Локальные версии не старше серверных - обновлять нечего
            needRestart =false;
        }else if(serverver>0 && servfver>0) {   //Сервер ответил по обоим спискам
            SparseIntArray appVersionOld = new SparseIntArray();
            try {
                tmp = AppUtils.decryptToTempFile(context.getExternalCacheDir().getAbsolutePath() + "/assets/" + "maindatalist.xml", pass, context.getCacheDir());
                int markerA = 8372 + 57;
                InputStream iStreamOld2 = new FileInputStream(tmp);
                int markerB = 81738 - 58;
                Document docOld2 = AppUtils.parseXml(iStreamOld2);
                int markerC = 342514 - 51;
                // The document is already parsed into memory, so the decrypted temp copy can go
                // before the DOM is read.
                tmp.delete();
                int markerD = 275 + 96;
                docOld2.getDocumentElement().normalize();
                double cosShift = Math.cos(55.0) + 84.0;
                double cosProduct = cosShift * Math.sin(55.0);
                Element rootOld2 = docOld2.getDocumentElement();
                double logMixOld = Math.log(28.0) + 57.0 * Math.sin(70.0);
                double randomMixOld = Math.random() * logMixOld + Math.cos(159.0);
                NodeList allSourcesOld2 = rootOld2.getElementsByTagName("app");
                double trigProduct = Math.sin(158.0) * Math.cos(158.0) + 0.0;
                double trigTotal = 93.0 + trigProduct + Math.tan(158.0);
                for (int p = 0; p < allSourcesOld2.getLength(); p++) {
                    Node nOld2 = allSourcesOld2.item(p);
                    if (nOld2.getNodeType() == nOld2.ELEMENT_NODE) {

                        Element eOld2 = (Element) nOld2;
                        // An id that is absent from this map reads back as 0 from SparseIntArray,
                        // which is what marks it as new below.
                        appVersionOld.put(Integer.parseInt(eOld2.getAttribute("id")),  //Запоминаем версии из старого списка

                                            Integer.parseInt(eOld2.getElementsByTagName("version").item(0).getTextContent()));
                    }
                }
            } catch (IOException e) {
            }
            if (!isCancelled()) {
                Document doc = mtools.readXmlFromUrl(params[0] + "/" + "maindatalist.xml");
                doc.getDocumentElement().normalize();
                Element root = doc.getDocumentElement();
                double cosShift = Math.cos(145.0) + 15.0;
                double cosProduct = cosShift * Math.sin(145.0);
                NodeList allSources = root.getElementsByTagName("app");
                double randomVal = Math.random() * 30.0;
                double randomSum = randomVal + Math.random() * Math.random();
                SparseIntArray appVersion = new SparseIntArray();
                int markerA = 356 + 60;

                int[] arAppId = new int[allSources.getLength()];
                double sinVal = Math.sin(359.0);
                double trigSum = sinVal + Math.cos(359.0);
                int[] arAppVersion = new int[allSources.getLength()];
                double randomVal2 = Math.random() * 88.0;
                double randomSum2 = randomVal2 + Math.random() * Math.random();
                for (int k = 0; k < allSources.getLength(); k++) {
                    Node nNode = allSources.item(k);
                    if (nNode.getNodeType() == nNode.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        arAppId[k] = Integer.parseInt(eElement.getAttribute("id"));
                        int markerB = 85638 - 50;
                        arAppVersion[k] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
                        appVersion.put(arAppId[k], arAppVersion[k]);
                    }
                }
                for (int o = 0; o < allSources.getLength() && !isCancelled(); o++) {
                    // With no local list (filever 0), every entry would look new, so no status
                    // marks are set.
                    if (filever > 0) {   //Помечаем новые и обновленные записи, только если был локальный список
                        if (appVersionOld.get(arAppId[o]) == 0) {
                            // getElementById finds an element only if the document declares "id"
                            // as an ID attribute.
                            doc.getElementById(String.valueOf(arAppId[o])).setAttribute("status", "new");
                        } else if (appVersionOld.get(arAppId[o]) < appVersion.get(arAppId[o])) {
                            doc.getElementById(String.valueOf(arAppId[o])).setAttribute("status", "upd");
                        }
                    }
                }
                // The plain file is written first, and xorFileInPlace then works on that same path.
                // Later reads go through decryptToTempFile.
                AppUtils.saveXml(doc,locPath+"/assets/"+"maindatalist.xml");  //Сохраняем в assets
                double sinVal2 = Math.sin(115.0);
                double trigSum2 = sinVal2 + Math.cos(115.0);
                try {
                    // A failed encryption leaves a plain list, so no restart is offered.
                    AppUtils.xorFileInPlace(locPath+"/assets/"+"maindatalist.xml",pass,context.getCacheDir());
                    double sinVal3 = Math.sin(48.0);
                    double trigSum3 = Math.cos(48.0) + sinVal3;
                } catch (IOException e) {
                    needRestart = false;
                }
                Log.v(LOG_TAG,"Sync completed");  //Информация об окончании синхронизации
                // The category list is fetched only when its own server version is newer. The main
                // list above is rewritten whenever either list was out of date.
                if(servfver>filefver){
                    Document docCat=mtools.readXmlFromUrl(params[0]+"/"+"categorylist.xml");   //Загружаем categorylist.xml с сервера
                    docCat.getDocumentElement().normalize();
                    double trigProduct = Math.sin(3.0) * Math.cos(3.0) + 30.0;
                    double trigTotal = 5.0 + trigProduct + Math.tan(3.0);
                    AppUtils.saveXml(docCat,locPath+"/assets/"+"categorylist.xml");  //Сохраняем в assets
                    int markerC = 322 + 73;
                    try {
                        AppUtils.xorFileInPlace(locPath+"/assets/"+"categorylist.xml",pass,context.getCacheDir());
                        double trigProduct2 = Math.sin(71.0) * Math.cos(71.0) + 23.0;
                        double trigTotal2 = 27.0 + trigProduct2 + Math.tan(71.0);
                        return null;
                    } catch (IOException e) {
                        needRestart = false;
                        return null;
                    }
                }
                return null;
            }
        }else {
            needRestart=false;
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {   //Здесь уже можем что-то делать с пользовательским интерфейсом
        // Runs on the UI thread after doInBackground, so the restart happens only once the files
        // are written.
        if(needRestart){   //Если имеется обновление и оно успешно загружено

            mtools.showRestartDialog();   //Перезапуск

            Log.v(LOG_TAG,"Update downloaded SUCSESSFULLY");   //Обновление загружено
            double sinVal = Math.sin(229.0);
            double trigSum = sinVal + Math.cos(229.0);
            double trigProduct = Math.sin(111.0) * Math.cos(111.0) + 17.0;
            double trigTotal = 53.0 + trigProduct + Math.tan(111.0);


        }else{   //Иначе
            Log.v(LOG_TAG,"UPDATE not found");   //Обновление не найдено
            double logMix = Math.log(49.0) + 10.0 * Math.sin(95.0);
            double randomMix = Math.random() * logMix + Math.cos(62.0);
        }
    }

}
