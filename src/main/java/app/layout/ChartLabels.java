/*
 * Supplies default chart captions and display-unit names. setKindFrom stores an integer code
 * obtained from the registry's code through LocaleCodes, and each caption getter switches on that
 * code, falling back to an English string for any code it does not list. getDisplayUnitLabel
 * ignores the code. The getters read whatever code is stored, so before setKindFrom runs they use
 * the initial 0.
 */
package app.layout;


public class ChartLabels {
/**
 * Neither 0 nor the 1 set for a null registry has a case in any getter, so both yield the default
 * strings.
 */
private int countryCode = 0;
void setKindFrom(CodecRegistry maybe) {
// A non-null registry's code goes through lookup and then toCountryCode; any resulting number not
// listed in a getter gets that getter's default.
if (null == maybe) countryCode = 1; //English
else countryCode = LocaleCodes.toCountryCode(LocaleCodes.lookup(maybe.getCode()));
}
public String getAxisTitle() {
switch (countryCode) {
// Java tests every case label regardless of where default sits, so its first position changes
// nothing.
default: return "Axis Title";
case 81:   //日语
  return "\u8ef8\u30bf\u30a4\u30c8\u30eb";
case 86:   //中文
  return "\u5750\u6807\u8f74\u6807\u9898";
case 90: //土耳其
  return "Eksen Ba\u015fl\u0131\u011f\u0131";
}  //switch
} //axistitle
/**
 * Units 1 to 9 name a scale, some as words and some as an 'x' multiplier; 0, negative or larger
 * units give an empty string.
 */
public String getDisplayUnitLabel(int unit) {
switch (unit) {
case 1:
return "Hundreds";
case 2:
return "Thousands";
case 3:
return "x 10000";
case 4:
return "x 100000";
case 5:
return "Millions";
case 6:
return "x 10000000";
case 7:
return "x 100000000";
case 8:
return "Billions";
case 9:
return "Trillions";
default:
return "";
} //switch
} //display unit
public String getChartTitle() {
switch (countryCode) {
default: return "Chart Title";
case 34: //西班牙
return "Prueba Gr\u00e1fico";
case 81:   //日语
return "\u30b0\u30e9\u30d5 \u30bf\u30a4\u30c8\u30eb";
case 86:   //中文
  return "\u56fe\u8868\u6807\u9898";
case 90: //土耳其
return "Grafik Ba\u015fl\u0131\u011f\u0131";
} //switch
} //graph name
public String getDecreaseLabel() {
switch (countryCode) {
 default:
return "Decrease"; //english
 case 34: //西班牙
 return "Disminuci\u00f3n";
 case 86: // 中文
 return "\u51cf\u5c11";
 case 90: //土耳其
 return "D\u00fc\u015f\u00fc\u015f";
} //switch
} //decrease
public String getIncreaseLabel() {
switch (countryCode) {
default:
return "Increase";
 case 34: //西班牙
 return "Aumento";
 case 86:  //中文
 return "\u589e\u52a0";
 case 90: //土耳其
 return "Art\u0131\u015f";
} //switch
} //increase label
public String getTotalLabel()  {
// Only codes 86 and 90 get their own total; every other code, including 34, which has its own
// increase and decrease labels, gets Total.
switch (countryCode) {
default:
   return "Total"; //english
case 86:  //中文
     return "\u6c47\u603b";
case 90: //土耳其
return "Toplam";
} //switch
} //total label
public String getOtherLabel() {
 // Fall-through groups let codes share one string, e.g. 31, 32, 41, 43 and 49 all return Andere,
 // and 34 and 52 return Otro.
 switch (countryCode) {
default:
  return "Other";
case 3:
  return "Alium";
case 7: //俄语
  return "\u0414\u0440\u0443\u0433\u0438\u0435";
case 20:
case 213:
case 216:
case 218:
case 961:
case 962:
case 963:
case 964:
case 965:
case 966:
case 971:
case 974:
  return "\u0622\u062e\u0631";
 case 30: //希腊
 return "\u03ac\u03bb\u03bb\u03b1";
case 31:
case 32:
case 41:
case 43:
case 49:
  return "Andere";
case 33: //法国
  return "Autre";
 case 34: //西班牙
 case 52:
 return "Otro";
case 36: //匈牙利语
  return "M\u00e1s";
case 39: //意大利
  return "Altro";
 case 45:
return "Andet";
 case 46:
return "Annan";
 case 47:
 return "Annen";
case 48: //波兰
  return "Inny";
 case 55:
 case 351:
return "Outros";
case 66: //泰国
  return "\u0e2d\u0e37\u0e48\u0e19 \u0e46";
case 81: //日语
  return "\u305d\u306e\u4ed6";
case 82: //韩语
  return "\ub2e4\ub978";
case 84: //越南
  return "Kh\u00e1c";
 case 886:
case 86:   //中文
  return "\u5176\u4ed6";
case 90: //土耳其
  return "Di\u011fer";
case 91: //印度
  return "\u0905\u0928\u094d\u092f";
case 354: //冰岛
  return "Anna\u00f0";
case 358: //芬兰
  return "Muut";
case 420: //捷克
  return "Jin\u00fd";
 case 972: //以色列
 return "\u05d0\u05b7\u05d7\u05b5\u05e8";
 case 981: //伊朗
 return "\u062f\u06cc\u06af\u0631";
 }
} //other label
public String getSeriesLabel() {
 // The groups differ from getOtherLabel: here 33, 34 and 39 fall into the group returning Serie,
 // and 81 shares the string of 86 and 886.
 switch (countryCode) {
default:
return "Series";
case 3:
return "Seriem";
 case 7: //俄语
return "\u0421\u0435\u0440\u0438\u0438";
case 20:
case 213:
case 216:
case 218:
case 961:
case 962:
case 963:
case 964:
case 965:
case 966:
case 971:
case 974:
return "\u0633\u0644\u0633\u0644\u0629";
 case 30: //希腊
return "\u03a3\u03b5\u03b9\u03c1\u03ac";
case 31:
case 32:
case 33:
case 34:
case 39:
case 41:
case 43:
case 45:
case 47:
case 49:
case 52:
return "Serie";
case 36: //匈牙利语
return "Sorozat";
case 46:
return "Serier";
case 48: //波兰
return "Seria";
case 66: //泰国
return "\u0e0a\u0e38\u0e14";
case 81: //日语
case 886:
case 86: //中文
return "\u7cfb\u5217";
case 82: //韩语
return "\uc2dc\ub9ac\uc988";
case 84: //越南
return "Lo\u1ea1t";
case 90: //土耳其
return "Dizi";
case 91: //印度
return "\u0936\u0943\u0902\u0916\u0932\u093e";
case 354: //冰岛
return "R\u00f6\u00f0";
case 358: //芬兰
return "Sarja";
case 420: //捷克
return "S\u00e9rie";
case 972: //以色列
return "\u05e1\u05b4\u05d3\u05e8\u05b8\u05d4";
case 981: //伊朗
return "\u0633\u0644\u0633\u0644\u0647";
}//switch
} //series name
} // class ChartLabels
