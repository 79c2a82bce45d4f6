/*
 * Collects string constants used as lookup keys for frame settings: a section count, paired
 * decimal and unit keys for each shown quantity, mail fields, a frame prefix, numbering increments
 * and note labels. The class holds no state; only the literal string values take part in any
 * lookup.
 */
package com.evbedor.aframelite;

public class DefaultKeys {	

	public static final String NUMBER_SECTIONS = "sections";
	
	/**
	 * Each DEC_ key pairs with a UNIT_ key for the same quantity, mirroring the frame's dec and
	 * unit fields that the settings list combines into a format such as "%.2f m".
	 */
	public static final String DEC_X = "decX";
	public static final String UNIT_X = "unitX";
	public static final String DEC_DEFLECTION = "decDeflection";
	public static final String UNIT_DEFLECTION = "unitDeflection";
	public static final String DEC_REACTION = "decReaction";
	public static final String UNIT_REACTION = "unitReaction";
	//Shear
	public static final String DEC_SHEAR = "decShear";
	public static final String UNIT_SHEAR = "unitShear";
	//Moment
	public static final String DEC_MOMENT = "decMoment";
	public static final String UNIT_MOMENT = "unitMoment";
	
	/**
	 * Loads come in three kinds, point, distributed and moment, each with its own decimal and unit
	 * key.
	 */
	public static final String DEC_LOAD_POINT = "decLoadPoint";
	public static final String UNIT_LOAD_POINT = "uinitLoadPoint";
	public static final String DEC_LOAD_DISTRIBUTED = "decLoadDistributed";
	public static final String UNIT_LOAD_DISTRIBUTED = "unitLoadDistributed";
	public static final String DEC_LOAD_MOMENT = "decLoadMoment";
	public static final String UNIT_LOAD_MOMENT = "unitLoadMoment";
	
	public static final String DEC_A = "decA";
	public static final String UNIT_A = "unitA";
	public static final String DEC_E = "decE";
	public static final String UNIT_E = "unitE";
	public static final String DEC_I = "decI";
	public static final String UNIT_I = "unitI";
	
	public static final String NEXT_FRAME_NO ="nextFrameNo";
	
	public static final String MAIL_TO = "MailTo";
	public static final String MAIL_CC = "MailCc";
	public static final String MAIL_SUBJECT = "MailSUbject";
	public static final String MAIL_MESSAGE = "MailMessage";
	
	public static final String FRAME_PREFIX ="framePrefix"; 
		
	/**
	 * Lookups compare the string values, so the quoted text and not the constant name is the real
	 * key; renaming a constant keeps lookups working, while editing its string does not.
	 */
	public static final String FROM_NODE_INC ="from_noce_increment";
	public static final String TO_NODE_INC = "to_noce_increment";
	public static final String X_INC = "x_increment";
	public static final String Y_INC = "y_increment";
	public static final String NODE_INC = "node_increment";
	public static final String MEMBER_INC = "member_increment";
	
	public static final String LABEL_NOTE1 ="LabelNote1";
	public static final String LABEL_NOTE2 ="LabelNote2";
	public static final String TEXT_NOTE1 ="TextNote1";
	public static final String TEXT_NOTE2 ="TextNote2";

}
