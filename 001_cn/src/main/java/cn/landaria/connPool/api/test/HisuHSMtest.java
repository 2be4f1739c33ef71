/*
 * Drives the HSM API wrappers from the console, reading a pipe-delimited test data file and
 * logging the return code, return string and error message of each call. main prints one config
 * item, then loops on a two-item menu read from standard input; choosing "1" runs test with the
 * program arguments. test builds two API objects from args[0], opens the data file named by
 * args[1], and sends each usable line to one API method chosen by the line's first field. Before
 * each call the field count is checked; a mismatch, a non-numeric integer field or a failing call
 * throws out of test and out of main, ending the program.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.hsm.HisuConfigOfCCB;
import cn.landaria.connPool.api.hsm.HisuHsmAPI;
import cn.landaria.connPool.api.hsm.HisuHsmAPINotICard;
import cn.landaria.connPool.commons.MyTcpIPResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HisuHSMtest {
	/**
	 * Shared static logger that receives every per-line header, result and format error written by
	 * test.
	 */
	private static Log logger = LogFactory.getLog(HisuHSMtest.class);

	public static void main(String[] args) throws Exception {
		// Reads the "VersionOfHSM" item from the singleton config and prints it once at startup,
		// before the menu loop and independent of the command-line arguments.
		String versionOfHSM = HisuConfigOfCCB.getInstance().getConfigItem("VersionOfHSM");
		System.out.println(versionOfHSM);

		BufferedReader br;
		br = new BufferedReader(new InputStreamReader(System.in));
		String currentStr = "";
		while (true) {
			System.out.println("0.退出测试程序");
			System.out.println("1.运行测试文件");
			// Only "0" and "1" are acted on; any other input simply shows the menu again. At end
			// of standard input readLine returns null and the program exits.
			currentStr = br.readLine();
			if (currentStr == null || currentStr.equals("0")) {
				System.exit(0);
			} else if (currentStr.equals("1")) {
				// Every choice of "1" runs the whole data file again from its first line with the
				// same arguments, opening fresh API objects each time; an exception thrown here is
				// not caught and leaves main.
				test(args);
			}
		}
	}

	public static void test(String[] args) throws Exception {
		// args[0] is given to both API constructors and args[1] is read only after them, so with a
		// single argument both objects are built before the args[1] access fails with
		// ArrayIndexOutOfBoundsException.
		HisuHsmAPI hha = new HisuHsmAPI(args[0]);
		HisuHsmAPINotICard hhai = new HisuHsmAPINotICard(args[0]);
		logger.info("加密机配置文件：" + args[0]);
		logger.info("测试数据文件：" + args[1]);
		File testCase = new File(args[1]);

		FileReader fr = new FileReader(testCase);
		BufferedReader fbr = new BufferedReader(fr);
		String strLine = "";
		// i is incremented before every readLine, including for blank and '#' lines, so it always
		// equals the 1-based line number of the line just read; for example the third line of the
		// file is read with i == 3, and that number appears in the format error message.
		int i = 0;

		try {
		// If ready() reports false the loop is skipped entirely and the method returns after the
		// finally block closes the reader, without processing any line.
		if (fbr.ready()) {
			// The pre-increment condition is always true in practice; the loop ends only through
			// the break at end of file or through an exception.
			while ((++i) > 0) {

				strLine = fbr.readLine();
				// At end of file both readers are closed and the loop exits; the finally block
				// then closes fbr again, which a BufferedReader treats as a no-op.
				if (strLine == null) {
					fbr.close();
					fr.close();
					break;
				}
				// Blank lines and lines starting with '#' are skipped; testing equals("") first
				// keeps charAt(0) from throwing on an empty line.
				if (strLine.equals("") == true || strLine.charAt(0) == '#') {
					continue;
				}

				if (strLine == null) {
					fbr.close();
					fr.close();
					return;
				}

				// The bar is escaped because split takes a regex. Trailing empty fields are
				// dropped, so "1|A|B|C|D|8" gives six elements but "1|A|B|C|D|" gives only five
				// and fails a six-field check.
				String[] lineArr = strLine.split("\\|");
				// The first field selects the operation and counts toward every length check, so a
				// required length of 6 means five arguments after the selector; a selector that
				// matches no branch is ignored and reading continues.
				if (lineArr[0].equals("1")) {
					logger.info("1.PBOC20计算ARPC");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// The last field is parsed as an int; text that is not a number throws
					// NumberFormatException, which ends the run just like a length mismatch.
					MyTcpIPResult ret = hha.TAEncryptDataPBOC20(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("2")) {
					logger.info("2.pboc20计算ARQC,脚本MAC");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.TAGenerateMacTacPBOC20(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("3")) {
					logger.info("3.MASTER方式计算ARPC");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.TAEncryptDataMC(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("4")) {
					logger.info("4.VISA方式计算ARPC");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// runs with fixed sample values rather than the line's fields
					MyTcpIPResult ret = hha.TaEncryptDataVISA("346", "5878118000005401", "EB6AC10AA6A367B6", 16);
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("5")) {
					logger.info("5.MC方式计算ARQC,脚本mac");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.TAGenerateMacTacMC(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("6")) {
					logger.info("6.VISA方式计算ARQC");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// These VISA variants take three strings and an int, so the line has five
					// fields including the selector.
					MyTcpIPResult ret = hha.TA_GenerateMacTac_VISA(lineArr[1], lineArr[2], lineArr[3],
							Integer.parseInt(lineArr[4]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("7")) {
					logger.info("7.VISA方式计算MAC");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.TA_GenerateMacTac_VISA_Script(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());

				} else if (lineArr[0].equals("8")) {
					logger.info("8.国密计算ARPC");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
				} else if (lineArr[0].equals("10")) {
					logger.info("10.pboc20计算ARPC - HCE");
					if (lineArr.length != 7) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// The HCE variants take five strings plus an int, so these lines need seven
					// fields, the last being numeric.
					MyTcpIPResult ret = hha.ta_EncryptData_General_HCE(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							lineArr[5], Integer.parseInt(lineArr[6]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("11")) {
					logger.info("11.pboc20计算ARQC - HCE");
					if (lineArr.length != 7) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.ta_GenerateMacTac_General_HCE(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							lineArr[5], Integer.parseInt(lineArr[6]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("12")) {
					logger.info("12.pboc20计算ARPC 1309b");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// Selectors 12 and 13 pass all four fields as strings with no integer
					// conversion.
					MyTcpIPResult ret = hha.taEncryptDataPBOC20From1309b(lineArr[1], lineArr[2], lineArr[3], lineArr[4]);
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("13")) {
					logger.info("13.MC计算ARPC 1309b");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.taEncryptDataMCFrom1309b(lineArr[1], lineArr[2], lineArr[3], lineArr[4]);
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("14")) {
					logger.info("14.ARPC-VISA计算ARPC 1309b");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// Unlike 12 and 13, this variant parses its fourth argument as an int, so it
					// must be numeric.
					MyTcpIPResult ret = hha.taEncryptDataVISAFrom1309b(lineArr[1], lineArr[2], lineArr[3],
							Integer.parseInt(lineArr[4]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("15")) {
					logger.info("15.pboc20 arqc 脚本mac 1309b");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.taGenerateMacTacPBOC20From1309b(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("16")) {
					logger.info("15.MC arqc 脚本mac 1309b");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.taGenerateMacTacMCFrom1309b(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("17")) {
					logger.info("17.visa arqc 1309b");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.ta_GenerateMacTac_VISA1309b(lineArr[1], lineArr[2], lineArr[3],
							Integer.parseInt(lineArr[4]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("18")) {
					logger.info("18.visa 脚本MAC 1309b");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hha.ta_GenerateMacTac_VISA_Script1309(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("19")) {
					logger.info("19.四次离散");
					if (lineArr.length != 8) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// Selectors 19 through 24 go to the second API object hhai; this one needs
					// eight fields, six strings and a final int.
					MyTcpIPResult ret = hhai.ta_GenerateMacTac_General_seqccc(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], lineArr[5], lineArr[6], Integer.parseInt(lineArr[7]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("20")) {
					logger.info("20.更新密钥");
					// The start time is taken before the length check, so the logged elapsed
					// milliseconds cover the validation and the ta_updateKey call but not the
					// result logging.
					long time = System.currentTimeMillis();
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hhai.ta_updateKey(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("接口时间：" + String.valueOf(System.currentTimeMillis() - time));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("21")) {
					logger.info("21.四次离散");
					if (lineArr.length != 8) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					MyTcpIPResult ret = hhai.ta_GenerateMacTac_General_seqccc_Credit(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], lineArr[5], lineArr[6], Integer.parseInt(lineArr[7]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("22")) {
					logger.info("22.arqc,四次离散，贷记");
					if (lineArr.length != 8) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// Selectors 21 and 22 call the same method with the same field mapping,
					// differing only in the logged label.
					MyTcpIPResult ret = hhai.ta_GenerateMacTac_General_seqccc_Credit(lineArr[1], lineArr[2], lineArr[3],
							lineArr[4], lineArr[5], lineArr[6], Integer.parseInt(lineArr[7]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("23")) {
					logger.info("23.更新密钥，贷记");
					if (lineArr.length != 6) {
						logger.error("第" + i + "行数据文件格式不正确!");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// Selector 23 uses the same ta_updateKey call and six-field layout as 20 but
					// does not log timing.
					MyTcpIPResult ret = hhai.ta_updateKey(lineArr[1], lineArr[2], lineArr[3], lineArr[4],
							Integer.parseInt(lineArr[5]));
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				} else if (lineArr[0].equals("24")) {
					logger.info("24.国密arqc 1309");
					if (lineArr.length != 5) {
						logger.error("第" + i + "行数据文件格式不正确");
						throw new Exception("数据文件与接口参数不匹配!");
					}
					// This call takes four strings, so the line has five fields and none of them
					// is parsed as an int.
					MyTcpIPResult ret = hhai.TA_GenerateMacTac_SM_MAC(lineArr[1], lineArr[2], lineArr[3], lineArr[4]);
					logger.info("返回码:" + ret.getRetCode());
					logger.info("返回串:" + ret.getRetStr());
					logger.info("错误信息:" + ret.getRetErrMsg());
				}
			}

		}
		} finally {
			// Runs on every exit from the try, including exceptions from parsing or API calls, so
			// the file is released even when a line fails; closing the BufferedReader also closes
			// the FileReader it wraps.
			fbr.close();
		}

	}

}
