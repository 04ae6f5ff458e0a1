/*
 * Lists file formats, each with an int code and a dotted lowercase extension, and turns either one
 * back into a constant. Codes are grouped in blocks by kind: audio from 1, video from 401, images
 * from 801, documents from 1201, archives from 1601, and installer or binary files from 3001.
 * valueOf(int) finds a code through a switch. extensionOf(String) compares the given text
 * case-insensitively against each literal in turn, so ".MP4" gives MP4. Both return Unknown when
 * nothing matches and never throw; a null extension fails every equalsIgnoreCase test and also
 * gives Unknown. A new constant needs its own switch case and its own extensionOf branch, or
 * lookups for it will return Unknown.
 */
package com.lorrirex.common.enums;

/**
 * 文件格式类型
 */
public enum FileType {
	/** 未知 */
	Unknown(0, ""),

	// 音频
	/** 音频：AAC */
	AAC_M4A(1, ".m4a"),
	/** 音频：AMR */
	AMR(2, ".amr"),
	/** 音频：MP3 */
	MP3(3, ".mp3"),
	/** 音频：iLBC */
	iLBC(4, ".ilbc"),

	// 视频
	/** 视频：AVI */
	AVI(401, ".avi"),
	/** 视频：WMV */
	WMV(402, ".wmv"),
	/** 视频：MPEG */
	MPEG(403, ".mpeg"),
	/** 视频：MP4 */
	MP4(404, ".mp4"),
	/** 视频：MOV */
	MOV(405, ".mov"),
	/** 视频：MKV */
	MKV(406, ".mkv"),
	/** 视频：FLV */
	FLV(407, ".flv"),
	/** 视频：F4V */
	F4V(408, ".f4v"),
	/** 视频：M4V */
	M4V(409, ".m4v"),
	/** 视频：RMVB */
	RMVB(410, ".rmvb"),
	/** 视频：RM */
	RM(411, ".rm"),
	/** 视频：3GP */
	GP3(412, ".3gp"),
	/** 视频：DAT */
	DAT(413, ".dat"),
	/** 视频：TS */
	TS(414, ".ts"),
	/** 视频：MTS */
	MTS(415, ".mts"),
	/** 视频：VOB */
	VOB(416, ".vob"),

	// 图片
	/** 图片：JPG */
	JPG(801, ".jpg"),
	/** 图片：PNG */
	PNG(802, ".png"),
	/** 图片：GIF */
	GIF(803, ".gif"),
	/** 图片：BMP */
	BMP(804, ".bmp"),
	/** 图片：JPE */
	JPE(805, ".jpe"),
	/** 图片：JFIF */
	JFIF(806, ".jfif"),
	/** 图片：DIB */
	DIB(807, ".dib"),
	/** 图片：JPEG */
	JPEG(808, ".jpeg"),
	/** 图片：PIC */
	PIC(809, ".pic"),
	/** 图片：TIFF */
	TIFF(810, ".tiff"),
	/** 图片：IMG */
	IMG(811, ".img"),

	// 文档
	/** 文档：Word-2007以上 */
    DOCX(1201, ".docx"),
	/** 文档：Excel-2003 */
    XLS(1202, ".xls"),
	/** 文档：Excel-2007以上 */
    XLSX(1203, ".xlsx"),
	/** 文档：PPT-2003 */
    PPT(1204, ".ppt"),
	/** 文档：PPT-2007以上 */
    PPTX(1205, ".pptx"),
	/** 文档：TXT */
    TXT(1206, ".txt"),
	/** 文档：PDF */
    PDF(1207, ".pdf"),
	/** 文档：Word-2003 */
	DOC(1208, ".doc"),
	/** 文档：金山公司的电子制表软件文件 */
	ET(1209, ".et"),
	/** 文档：金山电子表格模板文件 */
	ETT(1210, ".ett"),
	/** 文档：Excel-2003 模板文件 */
	XLT(1211, ".xlt"),
	/** 文档：启用宏的工作簿 */
	XLSM(1212, ".xlsm"),
	/** 文档：工作簿模板 */
	XLTX(1213, ".xltx"),
	/** 文档：启用宏的模板文件 */
	XLTM(1214, ".xltm"),
	/** 文档：金山的文本软件文件 */
	WPS(1215, ".wps"),
	/** 文档：文本文件 */
	RTF(1216, ".rtf"),
	/** 文档：配置文件 */
	INI(1217, ".ini"),
	/** 文档：JNT */
	JNT(1218, ".jnt"),
	/** 文档：Photo Shop 图片文件 */
	PSD(1219, ".psd"),
	/** 文档：源程序 */
	JAVA(1220, ".java"),
	/** 文档：C语言程序源代码文件 */
	C(1221, ".c"),
	/** 文档：C++程序源代码文件 */
	CC(1222, ".cc"),
	/** 文档：C++程序源代码文件 */
	CPP(1223, ".cpp"),
	/** 文档：超文本标记语言文本文件 */
	HTML(1224, ".html"),
	/** 文档：脚本语言源代码文件 */
	JS(1225, ".js"),
	/** 文档：服务器页面源代码文件 */
	JSP(1226, ".jsp"),
	/** 文档：makefile 文件 */
	MK(1227, ".mk"),
	/** 文档：XML 文件 */
	XML(1228, ".xml"),
	/** 文档：日志文件 */
	LOG(1229, ".log"),
	/** 文档：数据库文件 */
	SQLITE(1230, ".sqlite"),
	/** 文档：数据库文件 */
	DB(1231, ".db"),
	/** 文档：配置文件 */
	PROPERTIES(1232, ".properties"),
	/** 文档：锁定文件 */
	LOCK(1233, ".lock"),
	/** 文档：头文件 */
	H(1234, ".h"),
	/** 文档：安装信息文件 */
	INF(1235, ".inf"),
	/** 文档：超文本文件 */
	HTM(1236, ".htm"),
	/** 文档：Objective-C 源代码文件 */
	M(1237, ".m"),

	// 压缩包
	/** 压缩包：Zip */
	ZIP(1601, ".zip"),
	/** 压缩包：RAR */
    RAR(1602, ".rar"),
	/** 压缩包：7z */
	Z7(1603, ".7z"),
	/** 压缩包：LZH */
    LZH(1604, ".lzh"),
	/** 压缩包：XZ */
    XZ(1605, ".xz"),
	/** 压缩包：BZ2 */
    BZ2(1606, ".bz2"),
	/** 压缩包：ARJ */
    ARJ(1607, ".arj"),
	/** 压缩包：GZ */
    GZ(1608, ".gz"),
	/** 压缩包：JAR */
    JAR(1609, ".jar"),
	/** 压缩包：TGZ */
    TGZ(1610, ".tgz"),

	// 应用安装包
	/** 应用安装包：EXE */
	EXE(3001, ".exe"),
	/** 应用安装包：APK */
    APK(3002, ".apk"),
	/** 应用安装包：动态链接库 */
	DLL(3003, ".dll"),
	/** 应用安装包：共享库 */
	SO(3004, ".so"),
	/** 应用安装包：iso 镜像文件 */
    ISO(3005, ".iso"),
	/** 应用安装包：ipa */
    IPA(3006, ".ipa"),
	/** 应用安装包：keystore */
	KEYSTORE(3007, ".keystore"),
	/** 应用安装包：Mac镜像文件 */
	DMG(3008, ".dmg");

	/**
	 * Numeric code written by value() and read back by valueOf(int). No two constants share a
	 * code, so the switch there has exactly one case per constant.
	 */
	private int mValue;
	/**
	 * Extension with its leading dot, in lowercase, such as ".amr". extensionOf expects the same
	 * dotted form, so a bare "amr" without the dot is not recognised and gives Unknown.
	 */
	private String mExtension;

	/**
	 * The constructor is the only place either field is assigned, so each constant's code and
	 * extension stay as declared in the list above for the life of the program.
	 */
	private FileType(int _value, String _extension) {
		mValue = _value;
		mExtension = _extension;
	}

	/**
	 * Returns an int rather than a byte, unlike the sibling enums, because codes such as 3008 lie
	 * outside the byte range of -128 to 127.
	 */
	public int value() {
		return mValue;
	}

	/**
	 * 获取扩展名（例：“.amr”）
	 */
	public String extension() {
		// Passing this result to extensionOf gives back the same constant, because every constant
		// has a matching branch there. For example, MP4.extension() gives ".mp4", which
		// extensionOf maps back to MP4.
		return mExtension;
	}

	/**
	 * Overloads the built-in valueOf(String), which finds a constant by its name and throws on a
	 * miss. This int version never throws and returns Unknown for any code it does not know. It
	 * works through the switch below rather than by scanning values(), so every case must match
	 * the code given to that constant's constructor. Otherwise valueOf(c.value()) would stop
	 * returning c.
	 */
	public static FileType valueOf(int _value) {
		FileType ft;
		switch (_value) {
		// Audio codes 1–4. For example, valueOf(1) returns AAC_M4A, whose extension is ".m4a".
		case 1:
			ft = AAC_M4A;
			break;
		case 2:
			ft = AMR;
			break;
		case 3:
			ft = MP3;
			break;
		case 4:
			ft = iLBC;
			break;
		// Video codes run without gaps from 401 to 416. For example, valueOf(404) matches case 404
		// below and returns MP4, while a code just past the block, such as 417, or one between
		// blocks, such as 500, reaches default.
		case 401:
			ft = AVI;
			break;
		case 402:
			ft = WMV;
			break;
		case 403:
			ft = MPEG;
			break;
		case 404:
			ft = MP4;
			break;
		case 405:
			ft = MOV;
			break;
		case 406:
			ft = MKV;
			break;
		case 407:
			ft = FLV;
			break;
		case 408:
			ft = F4V;
			break;
		case 409:
			ft = M4V;
			break;
		case 410:
			ft = RMVB;
			break;
		case 411:
			ft = RM;
			break;
		case 412:
			ft = GP3;
			break;
		case 413:
			ft = DAT;
			break;
		case 414:
			ft = TS;
			break;
		case 415:
			ft = MTS;
			break;
		case 416:
			ft = VOB;
			break;
		// Image codes 801–811. JPG, JPE and JPEG are separate constants with codes 801, 805 and
		// 808, so they never compare equal to one another.
		case 801:
			ft = JPG;
			break;
		case 802:
			ft = PNG;
			break;
		case 803:
			ft = GIF;
			break;
		case 804:
			ft = BMP;
			break;
		case 805:
			ft = JPE;
			break;
		case 806:
			ft = JFIF;
			break;
		case 807:
			ft = DIB;
			break;
		case 808:
			ft = JPEG;
			break;
		case 809:
			ft = PIC;
			break;
		case 810:
			ft = TIFF;
			break;
		case 811:
			ft = IMG;
			break;
		// Document codes 1201–1237 follow the declaration order, with DOC at 1208 after DOCX at
		// 1201. HTML (1224) and HTM (1236) are likewise two distinct constants.
		case 1201:
			ft = DOCX;
			break;
		case 1202:
			ft = XLS;
			break;
		case 1203:
			ft = XLSX;
			break;
		case 1204:
			ft = PPT;
			break;
		case 1205:
			ft = PPTX;
			break;
		case 1206:
			ft = TXT;
			break;
		case 1207:
			ft = PDF;
			break;
		case 1208:
			ft = DOC;
			break;
		case 1209:
			ft = ET;
			break;
		case 1210:
			ft = ETT;
			break;
		case 1211:
			ft = XLT;
			break;
		case 1212:
			ft = XLSM;
			break;
		case 1213:
			ft = XLTX;
			break;
		case 1214:
			ft = XLTM;
			break;
		case 1215:
			ft = WPS;
			break;
		case 1216:
			ft = RTF;
			break;
		case 1217:
			ft = INI;
			break;
		case 1218:
			ft = JNT;
			break;
		case 1219:
			ft = PSD;
			break;
		case 1220:
			ft = JAVA;
			break;
		case 1221:
			ft = C;
			break;
		case 1222:
			ft = CC;
			break;
		case 1223:
			ft = CPP;
			break;
		case 1224:
			ft = HTML;
			break;
		case 1225:
			ft = JS;
			break;
		case 1226:
			ft = JSP;
			break;
		case 1227:
			ft = MK;
			break;
		case 1228:
			ft = XML;
			break;
		case 1229:
			ft = LOG;
			break;
		case 1230:
			ft = SQLITE;
			break;
		case 1231:
			ft = DB;
			break;
		case 1232:
			ft = PROPERTIES;
			break;
		case 1233:
			ft = LOCK;
			break;
		case 1234:
			ft = H;
			break;
		case 1235:
			ft = INF;
			break;
		case 1236:
			ft = HTM;
			break;
		case 1237:
			ft = M;
			break;
		// Archive codes 1601–1610. Z7 stands for ".7z" and GP3 for ".3gp" because a Java
		// identifier cannot begin with a digit.
		case 1601:
			ft = ZIP;
			break;
		case 1602:
			ft = RAR;
			break;
		case 1603:
			ft = Z7;
			break;
		case 1604:
			ft = LZH;
			break;
		case 1605:
			ft = XZ;
			break;
		case 1606:
			ft = BZ2;
			break;
		case 1607:
			ft = ARJ;
			break;
		case 1608:
			ft = GZ;
			break;
		case 1609:
			ft = JAR;
			break;
		case 1610:
			ft = TGZ;
			break;
		// Installer and binary codes 3001–3008 form the last and highest block.
		case 3001:
			ft = EXE;
			break;
		case 3002:
			ft = APK;
			break;
		case 3003:
			ft = DLL;
			break;
		case 3004:
			ft = SO;
			break;
		case 3005:
			ft = ISO;
			break;
		case 3006:
			ft = IPA;
			break;
		case 3007:
			ft = KEYSTORE;
			break;
		case 3008:
			ft = DMG;
			break;
		// Reached by 0, negative numbers and every code no case lists, such as 417, 900 or 5000.
		// Unknown's own code 0 therefore comes back as Unknown through this default rather than
		// through a case.
		default:
			ft = Unknown;
			break;
		}

		// Never null: every path through the switch, including default, assigns ft before this
		// return.
		return ft;
	}

	/**
	 * 根据扩展名返回文件类型
	 */
	public static FileType extensionOf(String _extension) {
		// 音频
		if (".m4a".equalsIgnoreCase(_extension))
			return AAC_M4A;
		else if (".amr".equalsIgnoreCase(_extension))
			return AMR;
		else if (".mp3".equalsIgnoreCase(_extension))
			return MP3;
		else if (".ilbc".equalsIgnoreCase(_extension))
			return iLBC;
		// 视频
		else if (".avi".equalsIgnoreCase(_extension))
			return AVI;
		else if (".wmv".equalsIgnoreCase(_extension))
			return WMV;
		else if (".mpeg".equalsIgnoreCase(_extension))
			return MPEG;
		else if (".mp4".equalsIgnoreCase(_extension))
			return MP4;
		else if (".mov".equalsIgnoreCase(_extension))
			return MOV;
		else if (".mkv".equalsIgnoreCase(_extension))
			return MKV;
		else if (".flv".equalsIgnoreCase(_extension))
			return FLV;
		else if (".f4v".equalsIgnoreCase(_extension))
			return F4V;
		else if (".m4v".equalsIgnoreCase(_extension))
			return M4V;
		else if (".rmvb".equalsIgnoreCase(_extension))
			return RMVB;
		else if (".rm".equalsIgnoreCase(_extension))
			return RM;
		else if (".3gp".equalsIgnoreCase(_extension))
			return GP3;
		else if (".dat".equalsIgnoreCase(_extension))
			return DAT;
		else if (".ts".equalsIgnoreCase(_extension))
			return TS;
		else if (".mts".equalsIgnoreCase(_extension))
			return MTS;
		else if (".vob".equalsIgnoreCase(_extension))
			return VOB;
		// 图片
		else if (".jpg".equalsIgnoreCase(_extension))
			return JPG;
		else if (".png".equalsIgnoreCase(_extension))
			return PNG;
		else if (".gif".equalsIgnoreCase(_extension))
			return GIF;
		else if (".bmp".equalsIgnoreCase(_extension))
			return BMP;
		else if (".jpe".equalsIgnoreCase(_extension))
			return JPE;
		else if (".jfif".equalsIgnoreCase(_extension))
			return JFIF;
		else if (".dib".equalsIgnoreCase(_extension))
			return DIB;
		else if (".jpeg".equalsIgnoreCase(_extension))
			return JPEG;
		else if (".pic".equalsIgnoreCase(_extension))
			return PIC;
		else if (".tiff".equalsIgnoreCase(_extension))
			return TIFF;
		else if (".img".equalsIgnoreCase(_extension))
			return IMG;
		// 文档
		else if (".docx".equalsIgnoreCase(_extension))
			return DOCX;
		else if (".xls".equalsIgnoreCase(_extension))
			return XLS;
		else if (".xlsx".equalsIgnoreCase(_extension))
			return XLSX;
		else if (".ppt".equalsIgnoreCase(_extension))
			return PPT;
		else if (".pptx".equalsIgnoreCase(_extension))
			return PPTX;
		else if (".txt".equalsIgnoreCase(_extension))
			return TXT;
		else if (".pdf".equalsIgnoreCase(_extension))
			return PDF;
		else if (".doc".equalsIgnoreCase(_extension))
			return DOC;
		else if (".et".equalsIgnoreCase(_extension))
			return ET;
		else if (".ett".equalsIgnoreCase(_extension))
			return ETT;
		else if (".xlt".equalsIgnoreCase(_extension))
			return XLT;
		else if (".xlsm".equalsIgnoreCase(_extension))
			return XLSM;
		else if (".xltx".equalsIgnoreCase(_extension))
			return XLTX;
		else if (".xltm".equalsIgnoreCase(_extension))
			return XLTM;
		else if (".wps".equalsIgnoreCase(_extension))
			return WPS;
		else if (".rtf".equalsIgnoreCase(_extension))
			return RTF;
		else if (".ini".equalsIgnoreCase(_extension))
			return INI;
		else if (".jnt".equalsIgnoreCase(_extension))
			return JNT;
		else if (".psd".equalsIgnoreCase(_extension))
			return PSD;
		else if (".java".equalsIgnoreCase(_extension))
			return JAVA;
		else if (".c".equalsIgnoreCase(_extension))
			return C;
		else if (".cc".equalsIgnoreCase(_extension))
			return CC;
		else if (".cpp".equalsIgnoreCase(_extension))
			return CPP;
		else if (".html".equalsIgnoreCase(_extension))
			return HTML;
		else if (".js".equalsIgnoreCase(_extension))
			return JS;
		else if (".jsp".equalsIgnoreCase(_extension))
			return JSP;
		else if (".mk".equalsIgnoreCase(_extension))
			return MK;
		else if (".xml".equalsIgnoreCase(_extension))
			return XML;
		else if (".log".equalsIgnoreCase(_extension))
			return LOG;
		else if (".sqlite".equalsIgnoreCase(_extension))
			return SQLITE;
		else if (".db".equalsIgnoreCase(_extension))
			return DB;
		else if (".properties".equalsIgnoreCase(_extension))
			return PROPERTIES;
		else if (".lock".equalsIgnoreCase(_extension))
			return LOCK;
		else if (".h".equalsIgnoreCase(_extension))
			return H;
		else if (".inf".equalsIgnoreCase(_extension))
			return INF;
		else if (".htm".equalsIgnoreCase(_extension))
			return HTM;
		else if (".m".equalsIgnoreCase(_extension))
			return M;
		// 压缩包
		else if (".zip".equalsIgnoreCase(_extension))
			return ZIP;
		else if (".rar".equalsIgnoreCase(_extension))
			return RAR;
		else if (".7z".equalsIgnoreCase(_extension))
			return Z7;
		else if (".lzh".equalsIgnoreCase(_extension))
			return LZH;
		else if (".xz".equalsIgnoreCase(_extension))
			return XZ;
		else if (".bz2".equalsIgnoreCase(_extension))
			return BZ2;
		else if (".arj".equalsIgnoreCase(_extension))
			return ARJ;
		else if (".gz".equalsIgnoreCase(_extension))
			return GZ;
		else if (".jar".equalsIgnoreCase(_extension))
			return JAR;
		else if (".tgz".equalsIgnoreCase(_extension))
			return TGZ;
		// 应用安装包
		else if (".exe".equalsIgnoreCase(_extension))
			return EXE;
		else if (".apk".equalsIgnoreCase(_extension))
			return APK;
		else if (".dll".equalsIgnoreCase(_extension))
			return DLL;
		else if (".so".equalsIgnoreCase(_extension))
			return SO;
		else if (".iso".equalsIgnoreCase(_extension))
			return ISO;
		else if (".ipa".equalsIgnoreCase(_extension))
			return IPA;
		else if (".keystore".equalsIgnoreCase(_extension))
			return KEYSTORE;
		else if (".dmg".equalsIgnoreCase(_extension))
			return DMG;
		else
			return Unknown;
	}
}
