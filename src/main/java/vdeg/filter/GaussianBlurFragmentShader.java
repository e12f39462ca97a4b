/*
 * Supplies one shader script by overriding the two hooks of ShaderScriptBase: one returns the
 * script body as a fixed encoded string literal, the other a fixed file name. Neither method takes
 * input or reads state, so both return the same value on every call.
 */
package vdeg.filter;

public class GaussianBlurFragmentShader extends ShaderScriptBase {
	
	  /**
	   * The literal is the whole script body, with no field or parameter able to change it, so
	   * replacing the shader means replacing this string.
	   */
	  @Override
      public String getEncodedSource() {
		  return "OzFf6Qi5K8aEjeEY+XZ/5JSCSqqFgO10ydq6TyH9/oYOjtl2uKsZ2QXT1PfUvk9JJ4/yKtGVc685PAT4lL4c0HTAxot7YJSIPLN7X2G+fk4zrxYehHcj+9DQDrOR3zFlTZmmpiQvYDvukvwMigC0gDLPeVHyUSKezIXreGzLCaVSQOQizvJR5TVc8utjzEEarGw+q7d7Qc1JrCeSoZoPBAMGxodUmkPxnC9Ti9aDTKVjEBwS8kfbGQuh5mAknFeGK+ilBFgiyoorV11rQiU9EHGSifPzfyjFZ4tGTLBb1z/fnPTqzLjeq4qJTlPC64llBOVTQUe2o3kpZxi74Zmpy7RQoUKDq195kDCQGAxC5FqEtm4Pq4xLcMoRh17PbL6FeZ/UfTDYm9bVmMQuUzWKSgXxV78z4ILiRHR1mT1h3RcTrer89hmEgV4VoArjT0oCnX1Js6h9rJ2/ZJV+wmQwVnlFDc5ugOe5zQvAmI6K6HIN5m57U1htjaNW5mvVdOTMrbs17JZrjidPlyxB1vD5CKG6YksK58/TzGBgvkGH9O3dAgL/yVMIum2D83hst4NPgZsRI6rZfv3W7hN4hBbgWCjLUGBbYkKao1ph7HYpH070hhQ185+aqpynkL5Jwoiny2GpL6DpQXysaeySSVjkWzAhLEM0LRWxHQZuibEcyWpicsXvcNqWgsHo5dO//1+UoBwdPY6uaFa5TN60zKC1qf0IcRB5FkOxgvpDZYYScOBJvEd5jcR0bKoUPQZVf9JeD5opwyQ7tqqSvuyqdYuiReE9Rl5HTtvWc+vo+ZzNAWT+nLEIV8aQGRmCTwoMHMRrKh1NYJB9QZIGrsrsE8DN1Ml4zD/Wvw5P7zxsH0Xkqc6QqI0OOcAhby5cWHBm7X96wRevjLuVc5tShFwJKTbiSDDA1eM+tsF85W13GlD0EQZuAZ/sg0xicba5LX56ip7bPAJeW+zehkRPvIQoFD05zJaWDf8mh1Lu5kH+l1ucEBbzCPh8SVXxOT+CAcNF0QKhQtLqdFTaa8sZH7h8hfX3eS5EE596ZAeD9fCIQugowwC9xXHgajqHb+IJkK7FYabWOHkx9LYT8oq/cmZIG8GJgDiAdk6uChDCa4Q9S4ffBVJj9evNKHmP1oXHmLZOOwyK7tw8N1kYVatN+oOljTxxQzIwEDF9LpkCNLxFP+MxWkSYn/VUObYiilRILlmSMEEVQmjtmcSpboSsP0Zhg72jFieL+RI4ZxqRybMqEslok7vpWY3DKQEvmCLkgNKWc3kxeKgwIaVjUmcHBaUdaWoEesvaPIRFI3f3iF7gXy92gURlX+HEIyy89PDI6PaF+c4nmNWCT5SnKy2bzkaz3c00GJ6XVvdqbr63ZHutB74gj0eR59YMga9y8xKuba05MFN+MzMLuD/LjG6StTavabTLgsP+JBEL8skSeTeCvDAsfKnxN/p+CkYT/pBngbkpSeEUno8hIdW4fR6oma6Th+wtj5lwqwPeJSiLB6/oaYd/5Hw=";
      }
	  
	  /**
	   * Constant name with the .glsl extension used for OpenGL Shading Language sources, returned
	   * unchanged on every call.
	   */
	  @Override
      public String getFileName() {
          return "f_gaussian_blur_fragment.glsl";
	  }
	
}
