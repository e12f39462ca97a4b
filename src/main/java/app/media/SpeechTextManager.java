/*
 * Coordinates speech-to-text jobs through static state shared by every task in this package and by
 * the upload callbacks. A single job runs AudioSeparateTask, then ExportEndListener, then
 * recognizeText (directly or after uploadAndRecognizeText), then buildSubtitles, which calls
 * onExportFinished. A batch runs MusicExportTask or SceneExportTask, then their export listener,
 * then recognizeBatch (directly or after uploadAndRecognizeBatch). Each recognizeBatch result
 * removes its sound from BATECH_UPLAOD_MAP and starts the next one through startSoundExport and
 * SoundExportTask, until the map is empty. Cancelling is cooperative: addPendingId marks an id,
 * each step checks pendingIds before going on, and the step stops through cancelTask.
 * mSpeechNowUploadId limits progress ticks, cancel notices and several failure reports to the job
 * started last.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.exception.SpeechTextErrorEvent;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.thread.AsyncCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.model.SoundInfo;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.speech.SpeechTranscriber;
import app.speech.Transcript;
import app.speech.WordTiming;
import app.editor.log.UiLogger;
import app.gcs.upload.GcsRequests;
import app.gcs.upload.GcsUploader;
import app.player.callback.ExportCallback;
import task.TaskRunner;

public class SpeechTextManager {
        /**
         * Ids marked for cancel, each stored as both key and value. addPendingId adds them;
         * cancelTask removes them, but only when it is given a non-null callback.
         */
        public static Map<String, String> pendingIds = new HashMap<>();
        /**
         * Id of the job started last, set by separateAudio, startExport and uploadPicture.
         * Progress ticks, onCancelled() and several onFailed() calls go out only when their
         * uploadId equals it.
         */
        public static String mSpeechNowUploadId = "";
        /**
         * Sounds of the current batch still waiting for recognition, keyed by String.valueOf(id).
         * Insertion order is kept, so iterator().next() in recognizeBatch yields the earliest
         * queued sound that is left.
         */
        public static Map<String, SoundInfo> BATECH_UPLAOD_MAP = new LinkedHashMap<>();
        /**
         * Every sound of the current batch. It does not shrink as sounds finish, so its size plus
         * extraCount is the number of progress steps.
         */
        public static ArrayList<SoundInfo> BATECH_UPLAOD_LIST = new ArrayList<>();
        /**
         * Set false by separateAudio, and true by ExportEndListener once recognition starts and by
         * startExport for types 44 and 32.
         */
        public static boolean idle = true;
        /**
         * 1 when a SceneExportTask counts the scene mix as a progress step, otherwise 0.
         */
        public static int extraCount = 0;
        /**
         * Handler that every progress runnable is posted to. It is null until separateAudio or
         * startExport sets it, and while it is null both progress methods do nothing.
         */
        public static Handler progressHandler = null;
        public static boolean isSpeechDisabled() {
                return false;
        }

        /**
         * Recognizes one exported file of a batch, then advances the batch. id is -1 for the scene
         * mix: width is then taken as the audio length and the subtitles start at 0. Otherwise the
         * sound is looked up in BATECH_UPLAOD_MAP for its trimmed length and its timeline start.
         * path is a local file, or the uploaded url when called from uploadAndRecognizeBatch.
         * Subtitles are appended to subtitleInfoList, which every step of the batch shares.
         */
        public static void recognizeBatch(final Activity context, final Handler handler, final String uploadId, final int duration, final String path, final int type, final int id, final List<WordTiming> subtitleInfoList, final int width, final ExportCallback callback) {

                // The cancel check runs before any work. The batch state is cleared only when a
                // callback was given.
                if (pendingIds.containsKey(uploadId)) {
                        if (callback != null) {
                                cancelTask(uploadId, callback);
                                BATECH_UPLAOD_MAP.clear();
                                BATECH_UPLAOD_LIST.clear();
                        }
                } else {
                        //批量
                        // AsyncCallable has a field of its own named handler.
                        final Handler uiHandler = handler;
                        TaskRunner.execute(new AsyncCallable<Void, Void, Boolean>() {
                                @Override
                                public Boolean doInBackground(Void aVoid) {
                                        List<WordTiming> subtitleList = new ArrayList<>();
                                        SpeechTranscriber.initClient(context);
                                        try {
                                                // Shadows the duration parameter; onResult() still passes
                                                // on and reports the parameter.
                                                int duration = 0;
                                                int startTime = 0;
                                                // Example: a sound with trim 2000–50000 and start
                                                // 10000 gives duration 48000 and startTime 10000, so
                                                // its subtitle times are shifted by 10000. An id not
                                                // in the map leaves duration 0 and startTime 0.
                                                if (id < 0) {
                                                        duration = width;
                                                }else {
                                                        // The lookup uses the same String key that
                                                        // MusicExportTask and SceneExportTask stored.
                                                        SoundInfo soundInfo  = BATECH_UPLAOD_MAP.get(String.valueOf(id));
                                                        if (soundInfo != null) {
                                                                duration = soundInfo.getTrimEnd() - soundInfo.getTrimStart();
                                                                startTime = soundInfo.getStart();
                                                        }
                                                }
                                                List<Transcript> transcriptList;
                                                // Above 60 * 1000 the path is handed to
                                                // transcribeUri. Otherwise the file is read into
                                                // memory, sent as bytes, and then deleted.
                                                if (duration > 60 * 1000) {
                                                        transcriptList = SpeechTranscriber.transcribeUri(16000, getRecognizeLanguage(), path, type);
                                                } else {
                                                        // The file is read into one array sized by
                                                        // available() and copied into a protobuf ByteString
                                                        // for transcribeBytes.
                                                        FileInputStream in = new FileInputStream(path);
                                                        ByteString audioBytes;
                                                        try {
                                                                byte[] bytes = new byte[in.available()];
                                                                in.read(bytes);
                                                                audioBytes = ByteString.copyFrom(bytes);
                                                                UiLogger.logLink("############################## batchSpeechTextRecognize: path:" + path+" ,audioBytes:"+audioBytes.size());
                                                        } finally {
                                                                in.close();
                                                        }
                                                        transcriptList = SpeechTranscriber.transcribeBytes(16000, getRecognizeLanguage(), audioBytes, type);
                                                        //删除本地临时自建文件
                                                        try {
                                                                // Deleting is best effort; a failure is ignored.
                                                                File fil = new File(path);
                                                                fil.delete();
                                                        } catch (Exception e) {
                                                        }
                                                }
                                                // Picks the speaker type for the entries: the scene
                                                // mix is 42, a sound with mode 34 is 44, mode 32 is
                                                // 32, and anything else keeps type.
                                                // buildSubtitleEntries then maps 34 to 44, and 42 or
                                                // 43 to 42.
                                                int sType = type;
                                                if (id < 0) {
                                                        sType = 42;
                                                }else {
                                                        SoundInfo soundInfo = BATECH_UPLAOD_MAP.get(String.valueOf(id));
                                                        if (soundInfo != null && soundInfo.getMode() == 34) {
                                                                sType = 44;
                                                        }else {
                                                                if (soundInfo != null && soundInfo.getMode() == 32) {
                                                                        sType = 32;
                                                                }
                                                        }
                                                }

                                                // buildSubtitleEntries catches its own errors, so a
                                                // transcript that fails to split still returns true
                                                // here, with whatever entries were added.
                                                buildSubtitleEntries(transcriptList, startTime, subtitleInfoList, sType);
                                                UiLogger.logLink("############################## 666 BATECH_UPLAOD_MAP:" + BATECH_UPLAOD_MAP.size());
                                                return true;
                                        } catch (Exception e) {
                                                // Any read or recognition failure is cached as error
                                                // 103, and onResult() still advances the batch.
                                                SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.SPEECH_TEXT_ERR, 103, "" , e.getMessage());
                                        }
                                        return false;
                                }

                                @Override
                                public void onResult(Boolean aBoolean) {
                                        super.onResult(aBoolean);
                                        if (aBoolean) {

                                        }
                                        // Removing the finished sound is what moves the batch
                                        // forward. The scene mix (id -1) is not in the map, so
                                        // nothing is removed for it.
                                        if (id > 0) {
                                                BATECH_UPLAOD_MAP.remove(String.valueOf(id));
                                        }
                                        UiLogger.logLink("############################## 666 rem BATECH_UPLAOD_MAP:" + BATECH_UPLAOD_MAP.size());
                                        if (BATECH_UPLAOD_MAP.size() > 0) {
                                                // Before the next sound is exported, a cancel stops
                                                // the chain and clears the batch.
                                                if (pendingIds.containsKey(uploadId)) {
                                                        if (callback != null) {
                                                                cancelTask(uploadId, callback);
                                                                BATECH_UPLAOD_MAP.clear();
                                                                BATECH_UPLAOD_LIST.clear();
                                                        }
                                                } else {
                                                        // Example: 4 sounds, no extra step, 3 left after the
                                                        // first one: step 100 / 4 = 25 and progress 25 * (4
                                                        // - 3) = 25, ticking toward 50. With 3 sounds plus
                                                        // the scene step, after the scene mix: step 25 and
                                                        // progress 25 * (4 - 3) = 25 as well.
                                                        int progress = (100 / (BATECH_UPLAOD_LIST.size() + extraCount)) * ((BATECH_UPLAOD_LIST.size() + extraCount) - BATECH_UPLAOD_MAP.size());
                                                        sendBatchProgress(true, progress, progress + (100 / (BATECH_UPLAOD_LIST.size() + extraCount)),
                                                                uploadId, callback);
                                                        // The earliest sound still queued is exported next.
                                                        // Its SoundExportListener calls back into this
                                                        // method when it is done.
                                                        Map.Entry<String, SoundInfo> next = BATECH_UPLAOD_MAP.entrySet().iterator().next();
                                                        startSoundExport(context, uiHandler, uploadId, duration, type, next.getValue(), subtitleInfoList, callback);
                                                }
                                        } else {
                                                // The last step also checks for a cancel before
                                                // reporting the finished batch.
                                                if (pendingIds.containsKey(uploadId)) {
                                                        if (callback != null) {
                                                                cancelTask(uploadId, callback);
                                                                BATECH_UPLAOD_MAP.clear();
                                                                BATECH_UPLAOD_LIST.clear();
                                                        }
                                                } else {
                                                        UiLogger.logLink("############################## 666 onExportEnd");
                                                        // endTime is the end of the last subtitle entry, or
                                                        // -1 when there are none. The batch reports index -1
                                                        // and the file path of its last step.
                                                        long endTime = -1;
                                                        if (subtitleInfoList != null && subtitleInfoList.size() > 0) {
                                                                endTime = subtitleInfoList.get(subtitleInfoList.size() - 1).endMs;
                                                        }
                                                        callback.onExportFinished(path, uploadId, -1, duration, subtitleInfoList, endTime);
                                                }
                                        }
                                }   
                        });
                }
        }
        /**
         * Returns the recognition language tag. It uses the saved speech language setting if that
         * is not empty, else the app's current language, and maps app codes to tags such as "jp"
         * to "ja-JP" and "es_la" to "es-US". Any code not listed, "es" included, gives "default".
         */
        public static String getRecognizeLanguage(){
                String speechLan = ConfigMng.getInstance().getString("LanguageConstant_speech_language","");
                if (TextUtils.isEmpty(speechLan)) {
                        speechLan = LanguageUtil.getCurrentLanguage();
                }
                UiLogger.logLink("#################### getGGVoiceLan:" + speechLan);
                String tl = "default";
                if ("zh_CN".equals(speechLan)) {
                        tl = "zh-CN";
                } else if ("zh_TW".equals(speechLan)) {
                        tl = "zh-TW";
                } else if ("en".equals(speechLan)) {
                        tl = "en-US";
                } else if ("fi".equals(speechLan)) {
                        tl = "fi-FI";
                } else if ("fr".equals(speechLan)) {
                        tl = "fr-FR";
                } else if ("de".equals(speechLan)) {
                        tl = "de-DE";
                } else if ("id".equals(speechLan)) {
                        tl = "id-ID";
                } else if ("it".equals(speechLan)) {
                        tl = "it-IT";
                } else if ("jp".equals(speechLan)) {
                        tl = "ja-JP";
                } else if ("kr".equals(speechLan)) {
                        tl = "ko-KR";
                } else if ("es_la".equals(speechLan)) {
                        tl = "es-US";
                } else if ("tr".equals(speechLan)) {
                        tl = "tr-TR";
                }
                UiLogger.logLink("#################### getGGVoiceLan tl:" + tl);
                return tl;
        }
        /**
         * Accepts twelve app codes. "es" is accepted here but maps to "default" in
         * getRecognizeLanguage, and "jp" is mapped there but not accepted here.
         */
        public static boolean isSupportedLanguage(String lan){
                if ("zh_CN".equals(lan) || "zh_TW".equals(lan) || "en".equals(lan)
                        || "fi".equals(lan) || "fr".equals(lan) || "de".equals(lan)
                        || "id".equals(lan) || "it".equals(lan) || "kr".equals(lan)
                        || "es".equals(lan) || "es_la".equals(lan) || "tr".equals(lan)) {
                        return  true;
                }
                return false;
        }
        /**
         * Turns a single job's transcripts into sentence subtitles on a background task and
         * reports them. Times are shifted by beginTime, and speakerTag comes from type: 34 becomes
         * 44, 42 and 43 become 42, others stay. On success the callback gets onExportFinished with
         * index and resolution. There is no mSpeechNowUploadId check here; recognizeText makes
         * that check before calling this method.
         */
        public static void buildSubtitles(final Context context, final String path, final String uploadId, final int index, final int resolution, final List<Transcript> transcriptList, final long beginTime, final int type, final ExportCallback callback) {
                TaskRunner.execute(new AsyncCallable<Void, Void, Boolean>() {
                        // Per-task result list, filled by doInBackground() and read in onResult().
                        public List<WordTiming> subtitleList  = new ArrayList<>();
                        @Override
                        public Boolean doInBackground(Void aVoid) {
                                try {
                                        // Each transcript is handled on its own: its pieces are
                                        // matched only against its own words, and all entries go
                                        // into subtitleList in order.
                                        for (Transcript transcript : transcriptList) {

                                                UiLogger.logLink("#################### processingData speechWordInfoBean.transcript:" + transcript.text);
                                                String[] ts;// 按照，分割
                                                // Non-Chinese text is split on the ASCII , . ! ? and
                                                // Chinese text on their full-width forms. split()
                                                // drops trailing empty pieces.
                                                if (!LanguageUtil.getCurrentLanguage().equals("zh_CN") && !LanguageUtil.getCurrentLanguage().equals("zh_TW")) {
                                                        ts = transcript.text.split("[,.!?]");
                                                }else {
                                                        ts = transcript.text.split("[，。！？]");
                                                }
                                                StringBuffer tmp = new StringBuffer(); // 句子缓冲
                                                List<WordTiming> wordTimings = transcript.words; // 保存语句每个词语的时间肖息
                                                int length = wordTimings.size();

                                                UiLogger.logLink("#################### processingData ws.length:" + ts.length);

                                                // No pieces occurs only when the text is made of
                                                // delimiters alone. All words then become one entry,
                                                // from the first word's start to the last word's
                                                // end. An empty word list throws here, and the catch
                                                // caches that as error 104.
                                                if (ts.length < 1) {
                                                        WordTiming wt = new WordTiming();
                                                        for (WordTiming in : wordTimings) {// 把WordTimings中的每一个肖息取出来
                                                                tmp.append(in.word);// 语句缓冲，各个词积累
                                                        }
                                                        wt.word = tmp.toString();

                                                        wt.startMs = wordTimings.get(0).startMs + beginTime;
                                                        wt.endMs = wordTimings.get(length - 1).endMs + beginTime;
                                                        if (type == 34) {
                                                                wt.speakerTag = 44;
                                                        } else if (type == 42 || type == 43) {
                                                                wt.speakerTag = 42;
                                                        } else {
                                                                wt.speakerTag = type;
                                                        }
                                                        String text = tmp.toString();
                                                        UiLogger.logLink("#################### processingData text:" + text);
                                                        subtitleList.add(wt); //加入数组
                                                } else {
                                                        // i runs through the words across all pieces, so
                                                        // each word is used by at most one entry. A piece
                                                        // that never matches uses up the remaining words,
                                                        // and later pieces get none.
                                                        int i = 0; // wordTimings的索引，各句子共用
                                                        long sentenceStart = -1; // 当前句子的开始时间
                                                        for (String tmpWs : ts) {// 按标点分割后的句子循环
                                                                UiLogger.logLink("#################### processingData tmpWs:" + tmpWs.trim());
                                                                // 去掉空格后再与词语组合比较长度
                                                                String nspace = tmpWs.replaceAll(" ", "");
                                                                String text = nspace;
                                                                UiLogger.logLink("#################### processingData tmpWsTime:" + text.trim());
                                                                StringBuffer sb = new StringBuffer(); // 当前句子的词语组合
                                                                while (i < length) {
                                                                        // sentenceStart holds the start of the piece's first
                                                                        // word, plus beginTime; it is reset to -1 once the
                                                                        // piece closes.
                                                                        if (sentenceStart < 0) {
                                                                                sentenceStart = wordTimings.get(i).startMs + beginTime;
                                                                        }
                                                                        sb.append(wordTimings.get(i).word); // 进行词语组合
                                                                        String text2 = sb.toString();
                                                                        UiLogger.logLink("#################### processingData tmp:" + text2);
                                                                        // Words are added until their joined length equals
                                                                        // the piece's length without spaces. Outside Chinese
                                                                        // a length one longer also closes it. Example: piece
                                                                        // "Hello world" (10) with words "Hello" (5) and
                                                                        // "world." (11 joined) closes at "world.", giving an
                                                                        // entry from Hello's start to world.'s end, each
                                                                        // plus beginTime.
                                                                        if (sb.length() != nspace.trim().length()
                                                                                && (LanguageUtil.getCurrentLanguage().equals("zh_CN") || LanguageUtil.getCurrentLanguage().equals("zh_TW")
                                                                                || sb.length() != nspace.trim().length() + 1)) {
                                                                                i++;
                                                                                continue;
                                                                        }
                                                                        // 词语组合后的长度和句子一样长，证明已经找到了
                                                                        WordTiming wt = new WordTiming();

                                                                        // The entry keeps the piece as split, spaces and
                                                                        // all.
                                                                        wt.word = tmpWs;
                                                                        wt.startMs = sentenceStart;
                                                                        wt.endMs = wordTimings.get(i).endMs + beginTime;
                                                                        if (type == 34) {
                                                                                wt.speakerTag = 44;
                                                                        } else if (type == 42 || type == 43) {
                                                                                wt.speakerTag = 42;
                                                                        } else {
                                                                                wt.speakerTag = type;
                                                                        }
                                                                        subtitleList.add(wt); // 加入数组
                                                                        String text3 = sb.toString();
                                                                        UiLogger.logLink("#################### processingData tmp add:" + text3 + " ,startTime:" + sentenceStart + " ,endTime:" + wt.endMs + ",addBeginTime:" + beginTime);
                                                                        // The closing word is used up here, so the next
                                                                        // piece starts at the following word.
                                                                        i++;
                                                                        sentenceStart = -1;
                                                                        break;
                                                                }
                                                        }
                                                }
                                        }
                                        return true;
                                } catch (Exception e) {
                                        // Failure is cached as error 104 and reported in onResult() as
                                        // onFailed(-4).
                                        SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.INSERT_TEXT_ERR, 104, "" , e.getMessage());
                                        UiLogger.logLink("#################### processingData:" + e.getMessage());
                                }
                                return false;
                        }

                        // With no callback nothing is reported, and a cancel takes precedence over
                        // the result.
                        @Override
                        public void onResult(Boolean aBoolean) {
                                super.onResult(aBoolean);
                                if (callback != null) {
                                        if (pendingIds.containsKey(uploadId)) {
                                                cancelTask(uploadId, callback);
                                        } else {
                                                if (aBoolean) {
                                                        // endTime is the end of the last entry, or -1 if
                                                        // nothing matched.
                                                        long endTime = -1;
                                                        if (subtitleList != null && subtitleList.size() > 0) {
                                                                endTime = subtitleList.get(subtitleList.size() - 1).endMs;
                                                        }
                                                        callback.onExportFinished(path, uploadId, index, resolution, subtitleList, endTime);
                                                } else {
                                                        if (type == 34) {
                                                                AgentEvent.report("teleprompter_identify_faild");
                                                        } else {
                                                                if (type == 44) {
                                                                        AgentEvent.report("identifyrecord_faild");
                                                                } else {
                                                                        AgentEvent.report("identifytext_faild");
                                                                }
                                                        }
                                                        callback.onFailed(-4, uploadId, "processingDataFailed");
                                                }
                                        }
                                }
                        }
                });

        }

        /**
         * Synchronous form of the same sentence matching, used by recognizeBatch; it appends to
         * the caller's list. Its closing rule differs from buildSubtitles (see below). Any
         * exception is cached as error 104 and swallowed, and entries added before it stay in the
         * list.
         */
        public static void buildSubtitleEntries(final List<Transcript> transcriptList, final long beginTime,final List<WordTiming> subtitleList, final int type) {

                try{
                        for (Transcript transcript : transcriptList) {

                                UiLogger.logLink("#################### processingData speechWordInfoBean.transcript:"+transcript.text);
                                String[] ts;// 按照，分割
                                if (!LanguageUtil.getCurrentLanguage().equals("zh_CN") && !LanguageUtil.getCurrentLanguage().equals("zh_TW")) {
                                        ts = transcript.text.split("[,.!?]");
                                }else {
                                        ts = transcript.text.split("[，。！？]");
                                }
                                StringBuffer tmp = new StringBuffer(); // 句子缓冲
                                List<WordTiming> wordTimings = transcript.words; // 保存语句每个词语的时间肖息
                                int length = wordTimings.size();

                                UiLogger.logLink("#################### processingData ws.length:"+ts.length);

                                if (ts.length < 1) {
                                        WordTiming wt = new WordTiming();
                                        for (WordTiming in : wordTimings) {// 把WordTimings中的每一个肖息取出来
                                                tmp.append(in.word);// 语句缓冲，各个词积累
                                        }
                                        wt.word=tmp.toString();

                                        wt.startMs=(wordTimings.get(0).startMs+beginTime);
                                        wt.endMs=(wordTimings.get(length-1).endMs +beginTime);
                                        if (type == 34) {
                                                wt.speakerTag = 44;
                                        }else {
                                                if (type == 42 || type == 43) {
                                                        wt.speakerTag = 42;
                                                }else {
                                                        wt.speakerTag = type;
                                                }
                                        }
                                        String text = tmp.toString();
                                        UiLogger.logLink("#################### processingData text:"+text);
                                        subtitleList.add(wt); //加入数组
                                }else {
                                        int i = 0; // wordTimings的索引，各句子共用
                                        long sentenceStart = -1; // 当前句子的开始时间
                                        for (String tmpWs : ts) {// 按标点分割后的句子循环
                                                UiLogger.logLink("#################### processingData tmpWs:"+tmpWs.trim());
                                                // 去掉空格后再与词语组合比较长度
                                                String nspace = tmpWs.replaceAll(" ", "");
                                                String text = nspace;
                                                UiLogger.logLink("#################### processingData tmpWsTime:"+text.trim());
                                                StringBuffer sb = new StringBuffer(); // 当前句子的词语组合
                                                while (i < length) {
                                                        if (sentenceStart < 0) {
                                                                sentenceStart = wordTimings.get(i).startMs + beginTime;
                                                        }
                                                        sb.append(wordTimings.get(i).word); // 进行词语组合
                                                        String text2 = sb.toString();
                                                        UiLogger.logLink("#################### processingData tmp:"+text2);
                                                        // A piece closes as soon as the joined words are at
                                                        // least as long as the piece without spaces.
                                                        // Example: piece "Hi there" (7) with words "Hi" (2)
                                                        // and "there!" (8 joined) closes at "there!".
                                                        if (sb.length() < nspace.trim().length() && (LanguageUtil.getCurrentLanguage().equals("zh_CN") || LanguageUtil.getCurrentLanguage().equals("zh_TW") || sb.length() != nspace.trim().length() + 1)) { // 词语组合后的长度还不够

                                                                i++;
                                                                continue;
                                                        }else {
                                                                // 和刚才处理的句子一样长，证明已经找到了
                                                                WordTiming wt = new WordTiming();

                                                                wt.word=(tmpWs);
                                                                wt.startMs=(sentenceStart);
                                                                wt.endMs=(wordTimings.get(i).endMs + beginTime);
                                                                if (type == 34) {
                                                                        wt.speakerTag = 44;
                                                                } else {
                                                                        if (type == 42 || type == 43) {
                                                                                wt.speakerTag = 42;
                                                                        } else {
                                                                                wt.speakerTag = type;
                                                                        }
                                                                }
                                                                subtitleList.add(wt); // 加入数组
                                                                String text3 = sb.toString();
                                                                UiLogger.logLink("#################### processingData tmp add:"+text3  +" ,startTime:"+sentenceStart+" ,endTime:"+wt.endMs);
                                                                i++;
                                                                sentenceStart = -1;
                                                                break;
                                                        }
                                                }
                                        }
                                }
                        }
                } catch (Exception e) {
                        SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.INSERT_TEXT_ERR, 104, "" , e.getMessage());
                        UiLogger.logLink("#################### processingData:"+e.getMessage());
                }


        }

        /**
         * Animates the single-job progress one step at a time on progressHandler. It posts the
         * next value and, unless that value equals maxV, schedules itself again after a delay with
         * reset false, so its own chain is not cleared. reset true first removes everything queued
         * on the handler, batch ticks included. A tick reaches the callback only while
         * mSpeechNowUploadId equals uploadId.
         */
        public static void sendProgress(boolean reset, final int minV, final int maxV, final String uploadId, final ExportCallback callback) {
                if (progressHandler == null) {
                        return;
                }
                if (reset) {
                        try {
                                progressHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {

                        }
                }
               UiLogger.logLink("#################### sendProess: minV:"+minV+" ,maxV:"+maxV+" ,mSpeechNowUploadId:"+mSpeechNowUploadId+" ,uploadId:"+uploadId);
                // minV of 0 or less only clears the queue; addPendingId uses this to stop the
                // animation.
                if (minV <= 0) {
                        return;
                }
                int delay = 0;
                int nextValue = minV;
                // Step rules, checked in order. If maxV is at most 20: +1 while minV is below 20,
                // every 200 ms. If minV is above 20 and maxV at most 39: every 300 ms. If minV is
                // above 40 and maxV at most 80 or at most 95: every 400 ms. If minV is above 80
                // and maxV at most 99: every 200 ms. Example: (41, 95) posts 42, 43, … 95 at 400
                // ms each, while (40, 40) matches no rule and posts 40 once.
                if (maxV > 20) {
                        if (minV > 20 && (maxV <= 39)) {
                                if (minV <= 39) {
                                        nextValue++;
                                }
                                delay = 300;
                        } else {
                                if (minV > 40 && maxV <= 80) {
                                        if (minV < 80) {
                                                nextValue++;
                                        }
                                        delay =400;
                                } else {
                                        if (minV > 40 && maxV <= 95) {
                                                if (minV <= 95) {
                                                        nextValue++;
                                                }
                                                delay =400;
                                        } else {
                                                if (minV > 80 && maxV <= 99) {
                                                        if (minV <= 99) {
                                                                nextValue++;
                                                        }
                                                        delay = 200;
                                                }
                                        }
                                }
                        }
                } else {
                        if (minV < 20) {
                                nextValue++;
                        }
                        delay = 200;
                }
                final int progress = nextValue;
                final Runnable rr = new Runnable() {
                        @Override
                        public void run() {
                                // 每次延迟执行代码
                                if (mSpeechNowUploadId.equals(uploadId)) {
                                        callback.onProgressUpdate(uploadId,progress);
                                }
                        }
                };
                progressHandler.post(rr);
                if (nextValue != maxV) {
                        Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                        // 在此执行定时操作
                                        sendProgress(false, progress, maxV, uploadId, callback);
                                }
                        };
                        progressHandler.postDelayed(run,delay);
                }
        }
        /**
         * Batch version with a single rule: +1 every 300 ms until maxV, e.g. (1, 25) posts 2, 3, …
         * 25. reset and the current-job check work as in sendProgress. Values above 99 are never
         * sent to the callback, so a batch ticking toward 100 stops showing at 99.
         */
        public static void sendBatchProgress(boolean reset, final int minV, final int maxV, final String uploadId, final ExportCallback callback) {
                if (progressHandler == null) {
                        return;
                }
                if (reset) {
                        try {
                                progressHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {

                        }
                }
                UiLogger.logLink("#################### sendProessForBatch: minV:"+minV+" ,maxV:"+maxV+" ,mSpeechNowUploadId:"+mSpeechNowUploadId+" ,uploadId:"+uploadId);
                if (minV <= 0) {
                        return;
                }
                int delay = 0;
                int nextValue = minV;
                if (minV < maxV) {
                        nextValue++;
                        delay = 300;
                }
                final int progress = nextValue;
                final Runnable rr = new Runnable() {
                        @Override
                        public void run() {
                        // 每次延迟执行代码
                                if (mSpeechNowUploadId.equals(uploadId) && progress <= 99) {
                                        callback.onProgressUpdate(uploadId,progress);
                                }
                        }
                };
                progressHandler.post(rr);
                if (nextValue < maxV) {
                        Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                        // 在此执行定时操作
                                        sendBatchProgress(false, progress, maxV, uploadId, callback);
                                }
                        };
                        progressHandler.postDelayed(run,delay);
                }
        }
        /**
         * Marks an id for cancel; an empty or null id is ignored. The sendProgress call with 0
         * clears the progress queue and returns before it would use the null callback. The running
         * step stops only when it next checks pendingIds.
         */
        public static void addPendingId(String id){
                if (TextUtils.isEmpty(id)) {
                        return;
                }
                pendingIds.put(id,id);
                sendProgress(true,0,0,id,null);
        }
        /**
         * Runs recognition for a single job on a background task. If resolution is above 60 *
         * 1000, path goes to transcribeUri; it is then the uploaded url from
         * uploadAndRecognizeText. Otherwise the local file is read whole and sent as bytes, and
         * for types 42 and 43 the file is deleted afterwards. The transcripts go to buildSubtitles
         * only while this is still the current job.
         */
        public static void recognizeText(final Context context, final String path, final String uploadId, final int index, final int resolution, final long beginTime, final int type, final ExportCallback callback) {
                TaskRunner.execute(new AsyncCallable<Void, Void, Boolean>() {
                        public List<Transcript> transcriptList  = new ArrayList<>();
                        @Override
                        public Boolean doInBackground(Void aVoid) {
                                // Progress clears the queue and ticks 42 to 95 every 400 ms while
                                // recognition runs.
                                try {
                                        //更新进度
                                        sendProgress(true,41,95,uploadId, callback);
                                        SpeechTranscriber.initClient(context);
                                        try {
                                                if (resolution > 60 * 1000) {
                                                        transcriptList = SpeechTranscriber.transcribeUri(16000, getRecognizeLanguage(), path, type);
                                                } else {
                                                        FileInputStream in = new FileInputStream(path);
                                                        ByteString audioBytes;
                                                        try {
                                                                byte[] bytes = new byte[in.available()];
                                                                in.read(bytes);
                                                                audioBytes = ByteString.copyFrom(bytes);
                                                        } finally {
                                                                in.close();
                                                        }
                                                        UiLogger.logLink("############################## batchTextRecognize: path:" + path+" ,audioBytes:"+audioBytes.size());
                                                        transcriptList = SpeechTranscriber.transcribeBytes(16000, getRecognizeLanguage(), audioBytes, type);
                                                        if (type == 42 || type == 43) {
                                                                //删除本地临时自建文件
                                                                File fil = new File(path);
                                                                fil.delete();
                                                        }
                                                }
                                                return true;
                                        } catch (Exception e) {
                                                // Cached as error 103. doInBackground() returns false and onResult()
                                                // reports onFailed(-3).
                                                SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.SPEECH_TEXT_ERR, 103, "" , e.getMessage());
                                        }
                                } catch (Exception e) {
                                       // Catches failures outside the recognition call itself,
                                       // such as in initClient, and only logs them.
                                       UiLogger.logLink("#################### speechTextRecognize:"+e.getMessage());
                                }
                                return false;
                        }

                        @Override
                        public void onResult(Boolean aBoolean) {
                                super.onResult(aBoolean);

                                UiLogger.logLink("#################### speechTextRecognize11111111111111111111222 :"+transcriptList.size());
                                if (callback != null) {
                                        // A cancel takes precedence over both outcomes.
                                        if (pendingIds.containsKey(uploadId)) {
                                                cancelTask(uploadId, callback);
                                        }else {
                                                // A finished job that is no longer the current one
                                                // is dropped without any report.
                                                if (mSpeechNowUploadId.equals(uploadId)) {
                                                        if (aBoolean) {
                                                                buildSubtitles(context, path, uploadId, index, resolution, transcriptList, beginTime, type, callback);
                                                        } else {
                                                                if (type == 34) {
                                                                        AgentEvent.report("teleprompter_identify_faild");
                                                                } else {
                                                                        if (type == 44) {
                                                                                AgentEvent.report("identifyrecord_faild");
                                                                        } else {
                                                                                AgentEvent.report("identifytext_faild");
                                                                        }
                                                                }
                                                                callback.onFailed(-3, uploadId, "recognizeFailed");
                                                        }
                                                }
                                        }
                                }
                        }
                });

        }

        /**
         * Entry point for a single job. It marks the manager busy, takes the progress handler and
         * makes uploadId the current job before the task starts, so the task's first progress
         * ticks can be shown. resolution becomes the task's duration.
         */
        public static void separateAudio(Activity activity, Handler uiHandler, List<Scene> scenes, int resolution, int index, final String uploadId, long beginTime, int type, SoundInfo soundInfo, ExportCallback callback) {
                idle = false;
                progressHandler = uiHandler;
                mSpeechNowUploadId = uploadId;
                TaskRunner.execute(new AudioSeparateTask(uploadId, callback, soundInfo, scenes, activity, resolution, type, index, beginTime));
        }

        /**
         * Entry point for batches. Type 44 or 32 runs MusicExportTask over muchSound and does not
         * use scenes; 9999 runs SceneExportTask with both lists. Any other type only sets the
         * handler and current id and starts nothing.
         */
        public static void startExport(Activity activity, Handler uiHandler, int resolution, String uploadId, int type, List<Scene> scenes, ArrayList<SoundInfo> muchSound, ExportCallback callback) {
                progressHandler = uiHandler;
                mSpeechNowUploadId = uploadId;
                if (type == 44 || type == 32) {
                        idle = true;
                        TaskRunner.execute(new MusicExportTask(muchSound, uploadId, callback, activity, resolution, uiHandler, type));
                } else if(type == 9999) {
                       TaskRunner.execute(new SceneExportTask(scenes, muchSound, uploadId, callback, activity, resolution, uiHandler, type));
                }
        }
        /**
         * Starts the next batch step; id is the batch's uploadId.
         */
        public static void startSoundExport(Activity activity, Handler uiHandler, String id, int resolution, int type, SoundInfo soundInfo, List<WordTiming> subtitleInfoList, ExportCallback exportCallback) {
                TaskRunner.execute(new SoundExportTask(activity, soundInfo, id, resolution, exportCallback, uiHandler, type, subtitleInfoList));
        }
        /**
         * Ends a cancelled job: onCancelled() is called only if it is the current job, and the id
         * leaves pendingIds so the same id can run again. With a null callback nothing happens and
         * the id stays marked.
         */
        public static void cancelTask(String uploadId,ExportCallback callback) {
                if (callback != null) {
                        if (mSpeechNowUploadId.equals(uploadId)) {
                                callback.onCancelled();
                        }
                        pendingIds.remove(uploadId);
                }
        }
        /**
         * Uploads a batch file and, on success, recognizes the returned url through
         * recognizeBatch. A null soundInfo becomes id -1, the scene mix. width above 0 also
         * deducts usage minutes from resolution; among the callers here only SceneExportListener
         * passes such a width, while sound steps pass 0.
         */
        public static void uploadAndRecognizeBatch(final Activity activity, final Handler handler,  final String uploadId, final int resolution,final int type,final SoundInfo soundInfo, String audioPath, List<WordTiming> subtitleInfoList, final int width, final ExportCallback callback) {
                if (pendingIds.containsKey(uploadId)) {
                        if (callback != null) {
                                cancelTask(uploadId,callback);
                                BATECH_UPLAOD_MAP.clear();
                                BATECH_UPLAOD_LIST.clear();
                        }
                } else {
                        GcsUploader gcsUploader = new GcsUploader(activity, ServiceAddress.getBaseUrl());
                        gcsUploader.resetParamProvider();
                        // Every request carries the account token. isSignExcluded returns true for
                        // apply_token, file_key, name and token only, and no extra headers are
                        // given.
                        gcsUploader.setParamProvider(new GcsRequests.ParamProvider() {

                                @Override
                                public Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", CoreService.getInstance().getAccountModule().getToken());
                                        return map;
                                }

                                @Override
                                public boolean isSignExcluded(String key) {
                                        if ("apply_token".equals(key) || "file_key".equals(key) || "name".equals(key) || "token".equals(key)) {
                                                return true;
                                        } else {
                                                return false;
                                        }
                                }

                                @Override
                                public Map<String, String> getHeaders() {
                                        return null;
                                }
                        });
                        gcsUploader.upload(ServiceAddress.getAppKey(), audioPath, new GcsUploader.UploadCallback() {

                                @Override
                                public void onUploadStarted(String taskId) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadStart   " + taskId);
                                }

                                // An upload failure reports an event by type and sends
                                // onFailed(-2) only for the current job. It caches error 102 in
                                // every case and leaves the batch map and list as they are.
                                @Override
                                public void onUploadFailed(String taskId, String desc) {
                                       UiLogger.logDebug("#################### AAAAAAA", "uploadFailed   " + desc);
                                        // 上传gcs服务器失败
                                        if (callback != null) {
                                                if (type == 34) {
                                                        AgentEvent.report("teleprompter_identify_faild");
                                                } else {
                                                        if (type == 44) {
                                                                AgentEvent.report("identifyrecord_faild");
                                                        } else {
                                                                AgentEvent.report("identifytext_faild");
                                                        }
                                                }
                                                if (mSpeechNowUploadId.equals(uploadId)) {
                                                        callback.onFailed(-2, uploadId, "uploadFailed");
                                                }
                                        }
                                        SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.UPLOAD_GCS_ERR, 102, "" , desc);
                                }

                                @Override
                                public void onUploadProgress(String taskId, long uploadedBytes, long totalBytes) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadedBytes   " + uploadedBytes+",totalBytes:"+totalBytes);
                                }

                                // A cancel found after the upload takes precedence; otherwise
                                // recognition starts from the url.
                                @Override
                                public void uploadSuccess(String taskId, String url) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadSuccess   " + url);
                                        if (callback != null) {
                                                if (pendingIds.containsKey(uploadId)) {
                                                        cancelTask(uploadId,callback);
                                                        BATECH_UPLAOD_MAP.clear();
                                                        BATECH_UPLAOD_LIST.clear();
                                                }else {
                                                        //在子线程进行语音识别
                                                        recognizeBatch(activity, handler,uploadId, resolution, url, type,soundInfo != null ? soundInfo.getId():-1,subtitleInfoList, width, callback);
                                                        // recognizeBatch repeats the cancel check and
                                                        // advances the batch from its own result; the
                                                        // deduction below follows right after it starts,
                                                        // before any result.
                                                        if (width > 0) {
                                                                // 按时长换算识别分钟数
                                                                int minute = 60;
                                                                // Example: resolution 125000 gives cm of about 2.08
                                                                // and minute 60 + 2 * 60 = 180, capped at
                                                                // getSoundTextCount().
                                                                if (resolution > 60 * 1000) {
                                                                        float cm = ((float)(resolution)) / (60 * 1000);
                                                                        if (cm > 1) {
                                                                                minute = 60 + ((int)cm) * 60;
                                                                        }else {
                                                                                minute = ((int)cm) * 60;
                                                                        }
                                                                }
                                                                if (minute > CoreService.getInstance().getAccountModule().getSoundTextCount()) {
                                                                        minute = CoreService.getInstance().getAccountModule().getSoundTextCount();
                                                                }
                                                                CoreService.getInstance().getPayModule().deductSoundTextLocal(minute);
                                                                int totalTime = ConfigMng.getInstance().getInt("key_speech_use_time", 0);
                                                                CoreService.getInstance().getPayModule().deductWealth2(2, minute + totalTime,null );
                                                        }
                                                }
                                        }
                                }
                        });
                }
        }
        /**
         * Single-job upload before recognizeText, with the same token and signing setup as the
         * batch upload. On success it shows 40, starts recognizeText with the url, and for types
         * 42 and 43 deletes the local audio file. A cancel here leaves the batch state alone.
         */
        public static void uploadAndRecognizeText(final Context context, String audioPath, final String uploadId, final int index, final int resolution, final long beginTime, final int type, final ExportCallback callback) {
                if (pendingIds.containsKey(uploadId)) {
                        if (callback != null) {
                                cancelTask(uploadId,callback);
                        }
                } else {
                        GcsUploader gcsUploader = new GcsUploader(context, ServiceAddress.getBaseUrl());
                        gcsUploader.resetParamProvider();
                        gcsUploader.setParamProvider(new GcsRequests.ParamProvider() {

                                @Override
                                public Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", CoreService.getInstance().getAccountModule().getToken());
                                        return map;
                                }

                                @Override
                            public boolean isSignExcluded(String key) {
                                    if ("apply_token".equals(key) || "file_key".equals(key) || "name".equals(key) || "token".equals(key)) {
                                            return true;
                                    } else {
                                            return false;
                                    }
                            }

                                @Override
                                public Map<String, String> getHeaders() {
                                        return null;
                                }
                        });
                        gcsUploader.upload(ServiceAddress.getAppKey(), audioPath, new GcsUploader.UploadCallback() {

                                @Override
                                public void onUploadStarted(String taskId) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadStart   " + taskId);
                                }

                                @Override
                                public void onUploadFailed(String taskId, String desc) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadFailed   " + desc);
                                        // 上传gcs服务器失败
                                        if (callback != null) {
                                                if (type == 34) {
                                                        AgentEvent.report("teleprompter_identify_faild");
                                                } else {
                                                        if (type == 44) {
                                                                AgentEvent.report("identifyrecord_faild");
                                                        } else {
                                                                AgentEvent.report("identifytext_faild");
                                                        }
                                                }
                                                if (mSpeechNowUploadId.equals(uploadId)) {
                                                        callback.onFailed(-2,uploadId, "uploadFailed");
                                                }
                                        }
                                        SpeechTextErrorEvent.cacheErrorInfo(SpeechTextErrorEvent.UPLOAD_GCS_ERR, 102, "" , desc);
                                }

                                @Override
                                public void onUploadProgress(String taskId, long uploadedBytes, long totalBytes) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadedBytes   " + uploadedBytes+",totalBytes:"+totalBytes);
                                }

                                @Override
                                public void uploadSuccess(String taskId, String url) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadSuccess   " + url);
                                        if (callback != null) {
                                                if (pendingIds.containsKey(uploadId)) {
                                                        cancelTask(uploadId, callback);
                                                        return;
                                                }
                                                if (callback != null) {
                                                        // Shows a single 40, after which recognizeText gets
                                                        // the url as its path. It is reached from
                                                        // ExportEndListener only for durations over 60 *
                                                        // 1000, so recognizeText sends that url to
                                                        // transcribeUri.
                                                        sendProgress(true,40,40,uploadId, callback);
                                                }
                                                //在子线程进行语音识别
                                                recognizeText(context, url, uploadId, index, resolution, beginTime, type, callback);
                                                // The local file can go, since recognition now reads
                                                // from the url; a failed delete is ignored.
                                                if (type == 42 || type == 43) {
                                                        //删除本地临时自建文件
                                                        try {
                                                                File fil = new File(audioPath);
                                                                fil.delete();
                                                        } catch (Exception e) {
                                                        }
                                                }
                                        }
                                }
                        });
                }
        }
        /**
         * Uploads an image for a job and makes that job current first. A success with no cancel
         * hands the url to onSuccess(). A failure sends onFailed(-2) for the current job only,
         * with no analytics event or cached error.
         */
        public static void uploadPicture(Context context,final String uploadId, String imagePath, final ExportCallback callback) {
               UiLogger.logDebug("#################### AAAAAAA", "uploadPic   " + uploadId + " path:"+imagePath);
                if (pendingIds.containsKey(uploadId)) {
                       UiLogger.logDebug("#################### AAAAAAA", "containsKey   ");
                        if (callback != null) {
                                cancelTask(uploadId,callback);
                                BATECH_UPLAOD_MAP.clear();
                                BATECH_UPLAOD_LIST.clear();
                        }
                } else {
                       UiLogger.logDebug("#################### AAAAAAA", "uploadPic1   ");
                        // Set before the upload so that the failure report below matches this job.
                        mSpeechNowUploadId = uploadId;
                        GcsUploader gcsUploader = new GcsUploader(context, ServiceAddress.getBaseUrl());
                        gcsUploader.resetParamProvider();
                        gcsUploader.setParamProvider(new GcsRequests.ParamProvider() {

                                @Override
                                public Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", CoreService.getInstance().getAccountModule().getToken());
                                        return map;
                                }

                                @Override
                        public boolean isSignExcluded(String key) {
                                if ("apply_token".equals(key) || "file_key".equals(key) || "name".equals(key) || "token".equals(key)) {
                                        return true;
                                } else {
                                        return false;
                                }
                        }

                                @Override
                                public Map<String, String> getHeaders() {
                                        return null;
                                }
                        });
                        gcsUploader.upload(ServiceAddress.getAppKey(), imagePath, new GcsUploader.UploadCallback() {

                                @Override
                                public void onUploadStarted(String taskId) {
                                        UiLogger.logDebug("#################### AAAAAAA", "uploadPic: Start   " + taskId);
                                }

                                @Override
                                public void onUploadFailed(String taskId, String desc) {
                                       UiLogger.logDebug("#################### AAAAAAA", "uploadPic Failed   " + desc);
                                        // 上传gcs服务器失败
                                        if (callback != null) {
                                                if (mSpeechNowUploadId.equals(uploadId)) {
                                                        callback.onFailed(-2,uploadId, "uploadFailed");
                                                }
                                        }
                                }

                                @Override
                                public void onUploadProgress(String taskId, long uploadedBytes, long totalBytes) {
                                       UiLogger.logDebug("#################### AAAAAAA", "uploadPic Bytes   " + uploadedBytes+",totalBytes:"+totalBytes);
                                }

                                @Override
                                public void uploadSuccess(String taskId, String url) {
                                       UiLogger.logDebug("#################### AAAAAAA", "uploadPic Success   " + url);
                                        if (callback != null) {
                                                // A cancel found after the upload also clears any
                                                // batch state.
                                                if (pendingIds.containsKey(uploadId)) {
                                                        cancelTask(uploadId,callback);
                                                        BATECH_UPLAOD_MAP.clear();
                                                        BATECH_UPLAOD_LIST.clear();
                                                }else {
                                                        callback.onSuccess(url);
                                                }
                                        }
                                }
                        });
                }
        }

}
