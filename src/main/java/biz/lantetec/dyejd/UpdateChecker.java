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
    /**
     * Stays true unless doInBackground clears it, so onPostExecute restarts by default.
     */
    Boolean needRestart =true;
    Context context;   //Контекст
    Activity activity;
    AppUtils mtools;     //Инструментарий
    AppResources resources;   //Ресурсы приложения
    String pass;

    public UpdateChecker(Context ctx,Activity act){
        context=ctx;activity=act;
        mtools=new AppUtils(ctx);
        resources = new AppResources(ctx);
        // The package name is the password for both decryptToTempFile and xorFileInPlace, so reads and
        // writes of the lists must use the same value.
        pass= context.getPackageName();
    }

    @Override
    protected void onPreExecute() {   //Предподготовка
        LOG_TAG="myLogs";
        // getExternalCacheDir returns null when shared storage is unavailable, so this line needs
        // it mounted.
        locPath=context.getExternalCacheDir().getAbsolutePath();    //Получаем путь
        Log.v(LOG_TAG,"Checking for update...");  //Проверяем обновление
    }

    @Override
    protected Void doInBackground(String... params) {  //Сверяем версии и синхронизируем списки
        // params[0] is the server base without a trailing slash; "/" and the file name are
        // appended to it.
        int serverver =mtools.readRemoteVersion(params[0]+"/"+"maindatalist.xml");    //Версия на сервере
        int filever;

        try {
            // A missing or unreadable local list counts as version 0, so any positive server
            // version is newer.
            tmp = AppUtils.decryptToTempFile(locPath+"/assets/"+"maindatalist.xml",pass,context.getCacheDir());
            filever=AppUtils.parseVersion(new FileInputStream(tmp.getAbsolutePath()));    //Узнаем локальную версию
            tmp.delete();
        } catch (IOException e1) {
            filever = 0;
        }

        int servfver =mtools.readRemoteVersion(params[0]+"/"+"categorylist.xml");  //Версия категорий на сервере
        int filefver;
        try {
            tmp = AppUtils.decryptToTempFile(locPath+"/assets/"+"categorylist.xml",pass,context.getCacheDir());
            filefver = AppUtils.parseVersion(new FileInputStream(tmp.getAbsolutePath()));    //Локальная версия категорий
            tmp.delete();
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
                InputStream iStreamOld2 = new FileInputStream(tmp);
                Document docOld2 = AppUtils.parseXml(iStreamOld2);
                // The document is already parsed into memory, so the decrypted temp copy can go
                // before the DOM is read.
                tmp.delete();
                docOld2.getDocumentElement().normalize();
                Element rootOld2 = docOld2.getDocumentElement();
                NodeList allSourcesOld2 = rootOld2.getElementsByTagName("app");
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
                NodeList allSources = root.getElementsByTagName("app");
                SparseIntArray appVersion = new SparseIntArray();

                int[] arAppId = new int[allSources.getLength()];
                int[] arAppVersion = new int[allSources.getLength()];
                for (int k = 0; k < allSources.getLength(); k++) {
                    Node nNode = allSources.item(k);
                    if (nNode.getNodeType() == nNode.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        arAppId[k] = Integer.parseInt(eElement.getAttribute("id"));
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
                try {
                    // A failed encryption leaves a plain list, so no restart is offered.
                    AppUtils.xorFileInPlace(locPath+"/assets/"+"maindatalist.xml",pass,context.getCacheDir());
                } catch (IOException e) {
                    needRestart = false;
                }
                Log.v(LOG_TAG,"Sync completed");  //Информация об окончании синхронизации
                // The category list is fetched only when its own server version is newer. The main
                // list above is rewritten whenever either list was out of date.
                if(servfver>filefver){
                    Document docCat=mtools.readXmlFromUrl(params[0]+"/"+"categorylist.xml");   //Загружаем categorylist.xml с сервера
                    docCat.getDocumentElement().normalize();
                    AppUtils.saveXml(docCat,locPath+"/assets/"+"categorylist.xml");  //Сохраняем в assets
                    try {
                        AppUtils.xorFileInPlace(locPath+"/assets/"+"categorylist.xml",pass,context.getCacheDir());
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


        }else{   //Иначе
            Log.v(LOG_TAG,"UPDATE not found");   //Обновление не найдено
        }
    }

}
