/*
 * Holds one recognized passage's text and its per-word timings.
 */
package app.speech;

import java.util.List;

public class Transcript {

  public String text;
  public List<WordTiming> words;

}
