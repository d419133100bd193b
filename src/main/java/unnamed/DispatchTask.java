/*
 * Runnable that captures one call's arguments and replays them when run: a billing product-details
 * result goes to BillingService.handleProductDetailsResult, or an ad load request goes to
 * MediationServiceImpl.e. Both constructors share the same eight object fields, so what a field
 * holds depends on which constructor filled it.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.applovin.impl.mediation.MediationServiceImpl;

import it.talnovio.heroesadventurecard.Billing.BillingService;

import java.util.Map;

/**
 * <p>Runnable that forwards its captured arguments either to the billing service or to the
 * mediation service, depending on its kind.</p>
 */
public final class DispatchTask implements Runnable
{
	/**
	 * 0 from the billing constructor and 1 from the mediation one; run treats every value other
	 * than 0 as mediation.
	 */
	public final byte kind;
	
	/**
	 * In billing mode these hold, in the order named, the service, billing result, details result,
	 * email, name, phone, order and launch callback.
	 */
	public final Object service, adFormat, adDetails, viewGroup, presenter, listener, serverParameters, extraParameters;
	
	public final Activity activity;
	
	
	/**
	 * Sets kind 1 and keeps every argument as given, with the placement IDs map in
	 * extraParameters.
	 */
	public DispatchTask(MediationServiceImpl mediationServiceImpl, com.applovin.impl.g3 adFormat, com.applovin.impl.mediation.h adDetails, ViewGroup viewGroup, AdPresenter adPresenter, Activity activity, com.applovin.impl.mediation.ads.a.a_2 listener, Map serverParameters, Map thirdPartyAdPlacementIds)
	{
		kind = 1;
		this.service = mediationServiceImpl;
		this.adFormat = adFormat;
		this.adDetails = adDetails;
		this.viewGroup = viewGroup;
		this.presenter = adPresenter;
		this.activity = activity;
		this.listener = listener;
		this.serverParameters = serverParameters;
		this.extraParameters = thirdPartyAdPlacementIds;
	}
	
	
	public DispatchTask(Activity activity, BillingResult billingResult, QueryProductDetailsResult productDetailsResult, BillingService.LaunchCallback launchCallback, BillingService service, String email, String name, String phone, String order)
	{
		kind = 0;
		this.service = service;
		this.adFormat = billingResult;
		this.adDetails = productDetailsResult;
		this.viewGroup = email;
		this.presenter = name;
		this.activity = activity;
		this.listener = phone;
		this.serverParameters = order;
		this.extraParameters = launchCallback;
	}
	
	
	@Override
	public final void run()
	{
		byte kind = this.kind;
		Object service = this.service;
		Object adFormat = this.adFormat;
		Object adDetails = this.adDetails;
		Object viewGroup = this.viewGroup;
		Object presenter = this.presenter;
		Activity activity = this.activity;
		Object listener = this.listener;
		Object serverParameters = this.serverParameters;
		Object extraParameters = this.extraParameters;
		
		// The fields are read once into locals and cast back to the types the chosen constructor
		// stored.
		switch (kind)
		{
			case 0:
				BillingService.handleProductDetailsResult(activity, (BillingResult) adFormat, (QueryProductDetailsResult) adDetails, (BillingService.LaunchCallback) extraParameters, (BillingService) service, (String) viewGroup, (String) presenter, (String) listener, (String) serverParameters);
				return;
			default:
				MediationServiceImpl.e((MediationServiceImpl) service, (com.applovin.impl.g3) adFormat, (com.applovin.impl.mediation.h) adDetails, (ViewGroup) viewGroup, (AdPresenter) presenter, activity, (com.applovin.impl.mediation.ads.a.a_2) listener, (Map) serverParameters, (Map) extraParameters);
		}
	}
}
