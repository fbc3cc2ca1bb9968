/*
 * Splits the SDK result string on semicolons and fills three fields from the parts, each left as
 * "" when missing, so the getters never return null. getResultCode gives the raw status for the
 * success test and getResult a text for the user.
 */
package com.bratanor.edusun.setting.pay;

/**
 * 解析支付宝SDK返回的结果串：resultStatus={9000};memo={...};result={...}
 * 只有resultStatus为9000才表示支付成功，其余（如6001用户取消）都是未支付。
 */
public class Result
{
	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String rawResult)
	{
		if (rawResult == null)
		{
			return;
		}
		String[] parts = rawResult.split(";");
		for (String part : parts)
		{
			// resultStatus has to be tested before result, because "resultStatus={...}" also
			// starts with "result" and would otherwise be taken by the result branch.
			if (part.startsWith("resultStatus"))
			{
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo"))
			{
				memo = getValue(part, "memo");
			} else if (part.startsWith("result"))
			{
				result = getValue(part, "result");
			}
		}
	}

	/**
	 * key={value} 中取出value
	 */
	private static String getValue(String content, String key)
	{
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		// The prefix must open the part and a closing brace must follow it: "memo={abc}" has
		// prefix length 6 and its last brace at 9, giving substring(6, 9) = "abc", while
		// "memo=abc" gives "".
		if (start != 0 || end < prefix.length())
		{
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	/**
	 * 给用户看的结果说明：SDK给出的memo，没有时按状态码说明
	 */
	public String getResult()
	{
		// A memo from the SDK always wins, even on success; with status 9000 and no memo the text
		// is empty, so success must be decided with getResultCode, not with this text.
		if (memo.length() > 0)
		{
			return memo;
		}
		if ("9000".equals(resultStatus))
		{
			return "";
		} else if ("6001".equals(resultStatus))
		{
			return "用户取消支付";
		} else if ("4000".equals(resultStatus))
		{
			return "支付失败";
		} else if (resultStatus.length() == 0)
		{
			return "支付结果未知";
		}
		return "支付未完成";
	}

	/**
	 * 状态码，"9000"为支付成功
	 */
	public String getResultCode()
	{
		return resultStatus;
	}
}
