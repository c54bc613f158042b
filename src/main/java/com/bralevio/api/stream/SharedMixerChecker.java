package com.bralevio.api.stream;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.SessionMember;

/**
 * SharedMixerChecker
 *
 */
public class SharedMixerChecker
{
	/**
	 * Check whether mixer-control authority is given.
	 *
	 * @return true, if this member is under shared mixer control
	 */
	public static boolean isUnderControl()
	{
		// Defaults to true because without a shared mixer a member controls its own mixer.
		// Authority is checked only when a shared mixer is in use.
		boolean hasCtl = true;

		if( SharedMixerChecker.isUsingSharedMixer() )
		{
			hasCtl = SharedMixerChecker.hasSharedMixerControl();
		}

		return hasCtl;
	}

	/**
	 * Checks if is using shared video mixer.
	 *
	 * @return true, if is using shared video mixer
	 */
	public static boolean isUsingSharedMixer()
	{
		boolean useSVM = false;

		SessionMember member = SessionMember.getInstance();
		// With no session member, no shared mixer is considered in use.
		if( member != null )
		{
			MemberProperty memProp = member.getMemberProperty();
			useSVM = memProp.isSharedVideoMixerUsed();
		}

		return useSVM;
	}

	/**
	 * Checks if has shared mixer control.
	 *
	 * @return true, if has SessionMember which controls shared mixers
	 */
	private static boolean hasSharedMixerControl()
	{
		boolean hasSMCtl = false;

		SessionMember member = SessionMember.getInstance();
		// With no session member, shared mixer control is reported as absent.
		if( member != null )
		{
			hasSMCtl = member.hasSharedMixerControl();
		}

		return hasSMCtl;
	}
}
