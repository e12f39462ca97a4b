/*
 * Supplies a fragment shader script to ShaderScriptBase through two constant-returning overrides,
 * one for the encoded body and one for the file name. No state is kept between calls.
 */
package vdeg.filter;

public class MosaicBlockFragmentShader extends ShaderScriptBase {
	
	  /**
	   * Returns one fixed literal; nothing here builds, caches or alters it, so each call yields
	   * an equal string.
	   */
	  @Override
      public String getEncodedSource() {
		  return "OzFf6Qi5K8aEjeEY+XZ/5CfZtV+wbySoc44T27/qzvXtVNbQw+MbTkiGBBnHRYiEm7XZ9IA/AJWzcQMV3A1v55jNPV0vBLrcjrJYwmU1ZI3cE1OY9iXW4IEX6x10IVsUjvBdGb0FSY6DmSfPfu/zU6Ci7KyIEb6kQ877+IvtP3l98nuL0E+fXzWRhVCUgdyAQmDCMrarShW2zNmttkGgbIdzMzukUIeE1iX1ijW7Blr7veVFGmIf/eYtYkfoAb7pRMhCtqfMwjZlCE0DgFq1XNuFEJEoZNjeGbWfTGOb4tusaoo0rHZZ5M9hd6gaAWxXGO3depES80QDjP5WG/Jc1s5vxiO2OuTXmP0fLIWFLDC6kZ0Mcr43Di8B3c+XsEzAJWSC0gZCt6l6JI2QGk5+FY3e3gn6l4XmG6vTYj6Sw8YIi96D71K/xdLTzOW/nSXJf8Quhcv6tG6sjXuyVbAvtByxyR8B2lrlMT/BvFRvkrita7v8d+/SP4Jg/cE1Ci7C9padGDTuyor+FJLtmfsH2G6BxFoeCBkrGxpKArHlgM829M5TuEZz4G+hqIpXUCIDkrd/fTxDnpuIzW2CRb/04/VSpPaSjyCWWLbkuBQyRtmOq5zRq0tZIdKaGazxasZjU8o8xPoIxYWCZnOsYx1bvTE6YCZNAX8dwNHwQhSJ6ARoensmDYSxNM9H5MntsMASNselCQuNqDFHgHaybXb3C5qtaHkDxQX2tFCv+e/Xkgwe+m+irOMZR0C9iDvOMUyaZhBouCEkOg2nv13B8FxGjPoBZWr+dRAfcUmmDhkTBmiNA9YAgIJwkUfZMJVGjRdo5twyOclt8tZG+Ln/VeB2yejr0Bek92mFRZglLjmBxLm6i5qigK8cdKO757Be6IB4l80JCfcmyRZDOdrvrbv7y/UZyfYpVQmEJsBpIuoWojYrkgz3R3AW99q0LPRSo+6FEHN2RLR0apntKo029kWffOwKkcDk6jrx2k+oSdbcIbXD/+SJgeABE1rcNd0KA74rD+Wl293kUC43LtJahMk0hbfSsWIh9SydGjJYf5Si8vqZuOktPe364ytWwBHHoL+5Xa02ffIZVQVvWi+RlcPXB4BrCDh0LX4gxbHLjw/Gy02AZ0MdmRnnn+ZH0Jweh35x";
      }
	  
	  /**
	   * Returns a constant .glsl name that differs from the names of the other scripts shown here.
	   */
	  @Override
      public String getFileName() {
          return "f_mosaic_block_fragment.glsl";
	  }
	
}
