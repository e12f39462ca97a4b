/*
 * Supplies a vertex-stage shader script to ShaderScriptBase through two overrides, an encoded
 * source string and a file name. Both are constants with no state behind them.
 */
package vdeg.filter;

public class GaussianBlurVertexShader extends ShaderScriptBase {
	
	  /**
	   * Always returns this one literal; it is the only place the script body lives in this class,
	   * so any change to the shader is made here.
	   */
	  @Override
      public String getEncodedSource() {
		  return "VzSzhnEF1o9DOoNZsn4bgcNFo/J/X7MRu+eCrQZHbBmPn4NyJHyor5MWhbmDDgEB16bKUtheMRVpO4AHLRzuBwjdpuithE1etKeBvIskQzo32A1cRl02Q1Wq9pvGnXn8hukI8KIGgBBtImIIAOppytNt339JgJjl6HDa7nFt6x/gJo/hk++0topIyr+yP8Fyu3LSur5VM99PHl+dtHDixS99eaPkSQn335x+wiG6RWSTGp3cbFFmQWvV62kr7HCuMEcrrL0McenF4nJxu3rRKLknTca7DCDbNIoJ0Omw0rLlNscTJYinXj6F4fwidyQwRCcW5awMejX4ZVB/H8sZSlKa+ha5SDwIjmmA9CNrGQAA4JtihKgtZ6GoXBDYjCM0UY+hjw9JYr1rf0uavfcpHxsyIRX89IQf+mM3LXyN9Td+WVxfy2RtZyb3uj8q4vcg3JaMP2Z5OOXvYUsMsU6zEOkQ+h5Q1LD/Swg5VgpsWMlpaG2wUWeM3weGaoqc0XKCne9rgsLEptxImlTdNR4dRKSdEM3osJCg9vCQBm4lZZmusjIXqtHKQbJsQSRuMsMIezJeuFZHI3IB1AHct3F9EV/5TX7f3ERHmBFHH/OUFoGw81Xn1UoO+1slpIPd8eNrl62gcyrAmmxfDQyORupZTEOZ2N9ydfDvdcHKm0JGDutUadUevAiCG8TU8fV3V2rfOw5GMGyWHDdLMnl40i9bZ7V7JzNGHuXZ5Y3M6zfyET94kLswJuSLAso4lHHx3jYC1bRRy/d/53gZfRiVXNNwIkX64Tl7bg7nZqhOJXET+SABUMZ0hmBlxkBNl/IsWLZGLp9GQZSwy1Q+4IgfIZF509CSIAwbpE8TklmiLosZUSYlw0GhsAHOfxoqrcrR32m8zDSTGh2OrXhpJyuRez5p7yrKstR1PUnVPyRH/AJRFc3Iw9OE5STTV5Pfvm1JPOXwlPRrqPuvnIEggvXdo3ZuDeaPeSddd0sYVr29y2+V/t2jIMkVoq4kSAuURUbWo6QXiQC8fjEAlDxHsQrpy9DEwA==";
      }
	  
	  /**
	   * The returned name keeps the .glsl extension but, unlike the other scripts in this package,
	   * has no single-letter prefix.
	   */
	  @Override
      public String getFileName() {
          return "gaussian_blur_vertex.glsl";
	  }
	
}
