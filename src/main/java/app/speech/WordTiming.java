/*
 * One recognized word, with millisecond start and end and a speaker tag.
 */
package app.speech;

public class WordTiming {

  public String word;
  public long startMs;
  public long endMs;
  public int speakerTag;

}
