/*
 * Transcribes MP3 audio with the Google Cloud Speech long-running recognize API and turns the
 * response into Transcript objects whose words carry millisecond timings. initClient must succeed
 * first: it builds the shared static SpeechClient from service-account credentials in a raw
 * resource, with a polling policy for long operations. The two transcribe methods differ only in
 * how the audio is supplied, as inline bytes or as a storage URI. Both build the same
 * single-speaker config, block the calling thread by sleep-polling until the operation finishes,
 * and keep the first alternative of each result.
 */
package app.speech;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.api.gax.longrunning.OperationFuture;
import com.google.api.gax.longrunning.OperationTimedPollAlgorithm;
import com.google.api.gax.retrying.RetrySettings;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.speech.v1p1beta1.LongRunningRecognizeMetadata;
import com.google.cloud.speech.v1p1beta1.LongRunningRecognizeResponse;
import com.google.cloud.speech.v1p1beta1.RecognitionAudio;
import com.google.cloud.speech.v1p1beta1.RecognitionConfig;
import com.google.cloud.speech.v1p1beta1.SpeakerDiarizationConfig;
import com.google.cloud.speech.v1p1beta1.SpeechClient;
import com.google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1p1beta1.SpeechRecognitionResult;
import com.google.cloud.speech.v1p1beta1.SpeechSettings;
import com.google.cloud.speech.v1p1beta1.WordInfo;
import com.google.protobuf.ByteString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Duration;

import app.editor.core.RawResources;

public class SpeechTranscriber {

  /**
   * This stays null until initClient succeeds. While it is null, both transcribe methods fail
   * inside their try block and throw an IllegalStateException.
   */
  public static SpeechClient speechClient;

  /**
   * Sends MP3 bytes inline. Every word gets the caller's speakerTag, not a tag returned by
   * diarization. Any error is rethrown as an IllegalStateException.
   */
  public static List<Transcript> transcribeBytes(int sampleRateHertz, String languageCode, ByteString content, int speakerTag) {
    List<Transcript> transcripts = new ArrayList<>();

    try {
      // Configure request to enable Speaker diarization
      SpeakerDiarizationConfig speakerDiarizationConfig =
          SpeakerDiarizationConfig.newBuilder()
              .setEnableSpeakerDiarization(true)
              .setMinSpeakerCount(1)
              .setMaxSpeakerCount(1)
              .build();

      // Configure request to enable Automatic punctuation
      RecognitionConfig config =
          RecognitionConfig.newBuilder()
              .setEncoding(RecognitionConfig.AudioEncoding.MP3)
              .setLanguageCode(languageCode)
              .setSampleRateHertz(sampleRateHertz)
              .setEnableAutomaticPunctuation(true)
              .setDiarizationConfig(speakerDiarizationConfig)
              .build();
      
      // Use non-blocking call for getting file transcription
      RecognitionAudio audio = RecognitionAudio.newBuilder().setContent(content).build();
      OperationFuture<LongRunningRecognizeResponse, LongRunningRecognizeMetadata> response =
        speechClient.longRunningRecognizeAsync(config, audio);

      // Checks isDone every 10 seconds on the calling thread, which stays blocked for at least as
      // long as the operation runs. An interrupt during the sleep ends the wait through the catch.
      while (!response.isDone()) {
        System.out.println("Waiting for response...");
        Thread.sleep(10000);
      }

      // get returns the finished response here. An operation error surfaces as an
      // ExecutionException, which the catch wraps and rethrows.
      List<SpeechRecognitionResult> results = response.get().getResultsList();
      System.out.println("#################### asyncRecognizeFile..." + ((results != null) ? results.size() : 0));

      for (SpeechRecognitionResult result : results) {
        Transcript trans = new Transcript();

        List<SpeechRecognitionAlternative> alternatives = result.getAlternativesList();
        // Only the top-ranked alternative is used. Its confidence is read and discarded, and
        // results whose transcript is empty are dropped entirely.
        SpeechRecognitionAlternative alternative = alternatives.get(0);
        if (!TextUtils.isEmpty(alternative.getTranscript())) {
          alternative.getConfidence();
          trans.text = alternative.getTranscript();

          List<WordTiming> words = new ArrayList<>();
          for (WordInfo wordInfo : alternative.getWordsList()) {
            WordTiming word = new WordTiming();
            word.word = wordInfo.getWord();
            // Converts protobuf durations to milliseconds, truncating sub-millisecond nanos.
            // Example: 2 s plus 750,000,000 ns gives 2*1000 + 750 = 2750.
            word.startMs = wordInfo.getStartTime().getSeconds()*1000 + wordInfo.getStartTime().getNanos()/1000000;
            word.endMs = wordInfo.getEndTime().getSeconds()*1000 + wordInfo.getEndTime().getNanos()/1000000;
            word.speakerTag = speakerTag;
            words.add(word);
          }
          trans .words = words;
          transcripts.add(trans);
        }
      }
    }
    catch(Exception e){
      System.out.println("#################### asyncRecognizeGcs 111 err..."+e.getMessage());
      e.printStackTrace();
      // Restores the interrupt flag so callers further up can still see the interruption after it
      // is wrapped.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new IllegalStateException("Transcription failed", e);
    }
    // Reached only when every result was read.
    return transcripts;
  }

  public static List<Transcript> transcribeUri(int sampleRateHertz, String languageCode, String gcsUri, int speakerTag) {
    List<Transcript> transcripts = new ArrayList<>();

    try{
      // A URL that matches neither prefix is rejected.
      String newGcsUri = "";
      // Rewrites a public Cloud Storage HTTPS URL into the gs bucket form used for URIs. The match
      // uses indexOf, so the prefix may appear anywhere, and replace rewrites every occurrence.
      if (gcsUri.indexOf("https://storage.googleapis.com/")>=0) {
        newGcsUri = gcsUri.replace("https://storage.googleapis.com/", "gs://");
      }
      else if (gcsUri.indexOf("https://cdn.media-host.example/")>=0) {
        // This second host prefix is mapped onto a fixed bucket path instead of keeping its own
        // bucket name.
        newGcsUri = gcsUri.replace("https://cdn.media-host.example/", "gs://videoeditor/");
      }
      else {
        throw new IllegalArgumentException("Unsupported audio URL: " + gcsUri);
      }
      
      // Configure request to enable Speaker diarization
      SpeakerDiarizationConfig speakerDiarizationConfig =
          SpeakerDiarizationConfig.newBuilder()
              .setEnableSpeakerDiarization(true)
              .setMinSpeakerCount(1)
              .setMaxSpeakerCount(1)
              .build();

      // Configure request to enable Automatic punctuation
      RecognitionConfig config =
          RecognitionConfig.newBuilder()
              .setEncoding(RecognitionConfig.AudioEncoding.MP3)
              .setLanguageCode(languageCode)
              .setSampleRateHertz(sampleRateHertz)
              .setEnableAutomaticPunctuation(true)
              .setDiarizationConfig(speakerDiarizationConfig)
              .build();

      RecognitionAudio recognitionAudio = RecognitionAudio.newBuilder().setUri(newGcsUri).build();
      OperationFuture<LongRunningRecognizeResponse, LongRunningRecognizeMetadata> response =
        speechClient.longRunningRecognizeAsync(config, recognitionAudio);

      // The same blocking poll as transcribeBytes, at a shorter 3-second interval.
      while (!response.isDone()) {
        System.out.println("#################### asyncRecognizeGcs Waiting for response...");
        Thread.sleep(3000);
      }

      List<SpeechRecognitionResult> results = response.get().getResultsList();
      System.out.println("#################### asyncRecognizeGcs results..." + ((results != null) ? results.size() : "null"));

      for (SpeechRecognitionResult result : results) {
        Transcript trans = new Transcript();

        List<SpeechRecognitionAlternative> alternatives = result.getAlternativesList();
        SpeechRecognitionAlternative alternative = alternatives.get(0);
        if (!TextUtils.isEmpty(alternative.getTranscript())) {
          alternative.getConfidence();
          trans.text = alternative.getTranscript();

          List<WordTiming> words = new ArrayList<>();
          for (WordInfo wordInfo : alternative.getWordsList()) {
            WordTiming word = new WordTiming();
            word.word = wordInfo.getWord();
            word.startMs = wordInfo.getStartTime().getSeconds()*1000 + wordInfo.getStartTime().getNanos()/1000000;
            word.endMs = wordInfo.getEndTime().getSeconds()*1000 + wordInfo.getEndTime().getNanos()/1000000;
            word.speakerTag = speakerTag;
            words.add(word);
          }
          trans .words = words;
          transcripts.add(trans);
        }
      }
    }
    catch(Exception e){
      System.out.println("#################### asyncRecognizeGcs 222 err..."+e.getMessage());
      e.printStackTrace();
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new IllegalStateException("Transcription failed", e);
    }

    return transcripts;
  }

  /**
   * Does nothing once a client exists. On any failure it only prints the exception and leaves
   * speechClient null, so later transcribe calls throw.
   */
  public static void initClient(Context context) {
    if (speechClient == null) {
      try (InputStream stream = context.getResources().openRawResource(RawResources.credentials)) {
        ServiceAccountCredentials credentials = ServiceAccountCredentials.fromStream(stream);
        FixedCredentialsProvider credentialsProvider = FixedCredentialsProvider.create(credentials);
        SpeechSettings.Builder speechSettingsBuilder = SpeechSettings.newBuilder();

        // Set RetrivelSetting... for this polling object.
        RetrySettings retrySettings = RetrySettings.newBuilder()
          .setInitialRetryDelay(Duration.ofMillis(500L))
          .setRetryDelayMultiplier(1.5D)
          .setMaxRetryDelay(Duration.ofMillis(5000L))
          .setInitialRpcTimeout(Duration.ZERO)
          .setRpcTimeoutMultiplier(1.0D)
          .setMaxRpcTimeout(Duration.ZERO)
          .setTotalTimeout(Duration.ofMillis(24 * 60 * 60 * 1000L)) // 24 hours
          .build();

        // Create the Operation Timed Polling Algorithm.
        OperationTimedPollAlgorithm pollingAlgorithm = OperationTimedPollAlgorithm.create(retrySettings);

        // Apply the polling algorithm to the long running recognition setting.
        speechSettingsBuilder.longRunningRecognizeOperationSettings().setPollingAlgorithm(pollingAlgorithm);

        SpeechSettings speechSettings = speechSettingsBuilder.setCredentialsProvider(credentialsProvider).build();

        // Assigned last, so any earlier failure leaves the field null. The try-with-resources
        // closes the credential stream either way.
        speechClient = SpeechClient.create(speechSettings);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

}
