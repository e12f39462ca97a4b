/*
 * Provides one fragment shader script to ShaderScriptBase as a pair of constants: its body as an
 * encoded string and the file name it goes by. The class adds no fields, constructors or logic of
 * its own, so all behaviour beyond returning these two values comes from ShaderScriptBase and from
 * whatever filter is built with this script.
 */
package vdeg.filter;

public class LutFragmentShader extends ShaderScriptBase {
	
	  /**
	   * The long literal is returned as is, with no concatenation or formatting. Its length has no
	   * effect on this method, since nothing here splits, trims or checks it. Any edit to the
	   * shader has to replace the whole string, because no other member contributes to the body.
	   */
	  @Override
      public String getEncodedSource() {
		  return "00oJCH3vyGUaBhl+L/0RWoBE2hdhr/9kTj35xRU9vnRxjhv7bGq8UOz1hsU0qNboEeCXLAp7/EsoHSP2pw7jtJm4KicXlYipai/VVkVq4fbYXBIqgstuHWUwOHLPErpMOT+PalTdg9BF1FVQ+sNC6kc5Yxd1V/62SOLMrZUFdGluAlWWGJUJPagc4mvR6PXmEdYffuCmlv0ln0PgHgJmnoEeBKvbn2XRusch5q8CJOx87a+8uF7BpAdcH46m5OFGKnr+YwcMjklK5Zb/Sy/SDYNAy7GBEF1vJVuCXSdgOuRIK4K2Wmwvda7Mgmld7UqMMCR005C6Ql5qy+wQH4Zby2li9NH1maqNhtKa58P5rxX+jv8ZcVAQk+3JF2VLAWIUFbm7zygKamAGPaPfq8LVIr6Wp2bwo1IiqFlE1pn6YRNMyWjIoxMliHhTZcCZsCCgDs8ih+5idTaJr/I7otx83SZfyvT3AiTyaG1qYPqjvypoKunEH/e5u/7mWkDAhllEWKljpAE1rHgN6Yu13Bis8tkJBlEuEpRfZSk2GhFIn8wfaR4aE6E4dsKzQr5DHecpQNZts1WFQqreOfGFWqSuAkWu0Mja0wO4fS7fN48wb+wdRJyJe+RPrmvlQXd/PDMdxrzjAs1RQ8S31PBmFnzeWVavpkJlY0j8TVEWV71JZPWjNyopf6wE1wJ/B6R2KqUwJdvo2NNG11vVtH0w9v/XRp/ghKTbsjvwE71Yuk+MIYzcbzvxRth++4SqRSeebBRIpPOgsl0g/gBmrzwuntdYRHbSdqpJaIvwwO/Std7tRYTOWtBeiB4HEJiPc0HZmjzrmkDSQ2J2G6SZ1RtmUKk6gRUuWeHJTwvpjgwja5LyQ4U4W3GpYar3YwCQIs+M6fVvvPZk7TmtMIZgM8rkRopIes8VODWkQRh0yBH0ntESc7st5zwspTqUtz4mp3ONiu5zKFJ5+MIUbMT1yKud6K3ff8feq78D6rjkwu/XklliV5gV7r0Z3honM74VvIliUz1z3vOJGoxqGf5E66CH+zJCnemal8CWboEqalOwzPtMltHkw23nwufD/pZNjQa6ntKAS3a9Usp515pF62CvqdOQbUYiLwHTs5EsxIOavaAdzL8X190xn13SBnNFPc31F3eWIOscjS2LWrGa/umyIMEH7cHqNJQktN9mPT0b52WUk9PNAmwGvx+yqzOcaM412j5AohInkqStQOJlIWlEF1ZzziOhz0nUh1jILY4h6E6UGT7l1ZD0IhKUtwaXzwItC2lXu5gmBDqZSmtu4q0PLCbh9ZLmXJt2OQrM8m5+NEocYfjAEFazcGGltlx9wiTq30EXOpJSpEfryrE1/B/7tXq3T8j/xhCVfQWwRyxs8IqAiPA2pkDCXD+sSC94Fi+l+z7dPfLtprS+dj6ojiCmdD9Oqvtp7jC9q/aKieDhqq4yLITaOG6TB52o1GW6YYrzuOLyokK2zt1iJxhdbaRDbAAOg2H234RaUmuzPEdzSEj/hn1qbNxikSgy4rB4mTV/ZlIkqeQZ7QjhIUSPsXlBim4Al4CfsBu+0aNgn9JCVRCr3bSkXFaztv7zEifZVKcYg/iOu7oE5bAhPxepiHl8RdPntoBhXMP+2gziuAgfw3jpHeKlJevhqdBDuxSy3N/PNNXGQT8pO6KSVh4yAG4vJnOLzHwzqF93oUvYZoOKqHzT94tV/yNtFU34TTWwxXs1ILjb/FIhDbjXVQHU3ZYP6IQgAYYoeR8y0VqySzU/IZFMXtG/6c3u/Blu1+foxZOCyu/VxgTsr40KjW31tel/x/gLhrHaDQmnZxaERZ+DXiY0Kc6jF8jeecAessSVnWJtyIvibxDNaXIyTYSf8OqXGFSkZFdRJb2i1p3vFRqQKADn8MKx4N5BvilEp0Uoi3hsFNEBOuGm24t4noOrkzvuaDHEFriXlUDrHGrrcVD86qiolQx2FlWxqKGUKxbs0M+g29/bKb3GktfGQuG6OScZVP4gdZ1CGlHYC9pZSVi9Z8fQva2l60H7T+Y8AG0g0BNg0gtQpkSWs3qSabvXzdVAuzR/PJtsEgoU3LxxgeNbvtbpUrV9BxO72PKQdllu1cQhyODZathfVQvCJ4tVmK3YSMo+HzQi0ym8vL4KK5J5AJe+rtVyO82frd056saDeWFiBq1dxPaI+pvcSAwnpgzZB9wDVznFzpYjPCc29Cykk+9cMyq87HVeLXL7v9lTz2lLPyzg2igONiy5dQJtxO6XShicCmxAmDxdOPQ8K4bzDtrT2rsVdsDIHiusbMelGyx2BbvQwzuJquzCoab8s/bsz56dMZXpW+bgY08a2rxyW1pLiv22s5q1cu6Tc9eXKvExV1G6p1aoSdMxjhwKzqZgpgqM0rm4n9/3tWqP/VFmMF5H9jM=";
      }
	  
	  /**
	   * Fixed .glsl name, distinct from the names returned by the other script classes in this
	   * package, and identical on every call.
	   */
	  @Override
      public String getFileName() {
          return "f_lut_fragment.glsl";
	  }
	
}
