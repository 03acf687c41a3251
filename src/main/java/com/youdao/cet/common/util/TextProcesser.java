/*
 * Strips the # and @ marks from sentence text, colours words in it by word index for speaking
 * error and confusion results, capitalises a first letter, and converts ScoreResultModel to and
 * from a JSON string. processWrong calls process first, so span offsets refer to the stripped
 * text. makeResultString prepends one double-quote character and processResult drops the first
 * character before parsing, so the two form a round trip.
 */
package com.youdao.cet.common.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.youdao.cet.CetApplication;
import com.youdao.cet.R;
import com.youdao.ydvoicescore.model.ScoreResultModel;
import com.youdao.ydvoicescore.model.SpeakingErrorModel;
import com.youdao.yjson.YJson;

import java.util.List;

public class TextProcesser
{
    /**
     * Built once from application resources when the class loads; only its colour is read, and
     * processWrong makes a fresh span from it for every coloured word.
     */
    private static ForegroundColorSpan errorColor = new ForegroundColorSpan(CetApplication
            .getInstance().getResources().getColor(R.color.practice_error_color));
    
    private static ForegroundColorSpan confusionColor = new ForegroundColorSpan(CetApplication
            .getInstance().getResources().getColor(R.color.practice_confution_color));
    
    /**
     * Removes every # and @ character; a null input is returned as null.
     */
    public static String process(String argText)
    {
        String result = argText;
        if (result != null)
        {
            result = result.replaceAll("#", "");
            result = result.replaceAll("@", "");
        }
        return result;
    }
    
    public static CharSequence processWrong(String text,
            List<SpeakingErrorModel> errorList, List<SpeakingErrorModel> confusionList)
    {
        CharSequence result = text;
        // Null or empty text is returned as given, without the marks stripped.
        if (!TextUtils.isEmpty(text))
        {
            text = TextProcesser.process(text);
            result = text;
            // With both lists null, the stripped text comes back as a plain String with no spans.
            if (errorList != null || confusionList != null)
            {
                SpannableString spanString = new SpannableString(text);
                String blankChar = " ";
                // Words come from splitting on single spaces, and each model's getPos() is matched
                // against the index in this array, so consecutive spaces yield empty words that
                // take an index but get no colour.
                String[] textArray = text.split(blankChar);
                int startOffset = 0;
                int endOffset = 0;
                for (int i = 0; i < textArray.length; i++)
                {
                    if (errorList != null && errorList.size() > 0 && textArray[i].length() > 0)
                    {
                        for (SpeakingErrorModel error : errorList)
                        {
                            if (error.getPos() == i)
                            {
                                // a span object can only be attached once, so each word gets its own
                                spanString.setSpan(
                                        new ForegroundColorSpan(errorColor.getForegroundColor()),
                                        startOffset, startOffset + textArray[i].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    endOffset = startOffset + textArray[i].length() + 1;
                    startOffset = endOffset;
                }
                // Confusion spans are added in a second pass after the error spans, so a word
                // named in both lists carries both spans.
                startOffset = 0;
                endOffset = 0;
                for (int i = 0; i < textArray.length; i++)
                {
                    if (confusionList != null && confusionList.size() > 0
                            && textArray[i].length() > 0)
                    {
                        for (SpeakingErrorModel confusion : confusionList)
                        {
                            if (confusion.getPos() == i)
                            {
                                spanString.setSpan(
                                        new ForegroundColorSpan(confusionColor.getForegroundColor()),
                                        startOffset, startOffset + textArray[i].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    endOffset = startOffset + textArray[i].length() + 1;
                    startOffset = endOffset;
                }
                result = spanString;
            }
        }
        return result;
    }
    
    /**
     * Upper-cases only the first character; null or empty text is returned unchanged.
     */
    public static String upperFirst(String text)
    {
        String result = text;
        if (text != null && text.length() != 0)
        {
            String upperPart = text.substring(0, 1).toUpperCase();
            String latePart = text.substring(1);
            result = upperPart + latePart;
        }
        return result;
    }
    
    public static ScoreResultModel processResult(String jsonStr)
    {
        ScoreResultModel result = null;
        // The first character is skipped before parsing, matching the quote makeResultString adds;
        // input of one character or less gives null.
        if (!TextUtils.isEmpty(jsonStr) && jsonStr.length() > 1)
        {
            result = YJson.getObj(jsonStr.substring(1), ScoreResultModel.class);
        }
        return result;
        
    }
    
    public static String makeResultString(ScoreResultModel model)
    {
        String result = null;
        if (model == null)
        {
            result = null;
        }
        else
        {
            String utf8 = "\"";
            // The result is null when the model is null or when serialisation yields null.
            result = YJson.getString(model, ScoreResultModel.class);
            if (result != null)
            {
                result = utf8 + result;
            }
        }
        return result;
    }
}
