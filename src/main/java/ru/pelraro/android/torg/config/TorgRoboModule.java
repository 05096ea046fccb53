/*
 * A Guice module that tells the injector which concrete class to build for each service type the
 * app asks for. configure runs when an injector is created from this module, and each bind line
 * adds one mapping. Two types are produced by providers that need an Android Context. The rest are
 * linked bindings from an interface to its implementation. No scope is given on any binding, so a
 * fresh instance is made per injection unless the implementation class declares a scope itself.
 */
package ru.pelraro.android.torg.config;

import com.google.inject.AbstractModule;

import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.server.advResultsDelivery.IParametricSearchService;
import ru.pelraro.android.torg.server.advResultsDelivery.ParametricSearchService;
import ru.pelraro.android.torg.server.bestGoods.BestGoodsService;
import ru.pelraro.android.torg.server.bestGoods.IBestGoodsService;
import ru.pelraro.android.torg.server.bestPrices.BestPricesService;
import ru.pelraro.android.torg.server.bestPrices.IBestPricesService;
import ru.pelraro.android.torg.server.callstore.CallStoreService;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.server.cardComments.CardCommentsService;
import ru.pelraro.android.torg.server.cardComments.ICardCommentsService;
import ru.pelraro.android.torg.server.cardNews.CardNewsService;
import ru.pelraro.android.torg.server.cardNews.ICardNewsService;
import ru.pelraro.android.torg.server.cardOffers.CardOffersService;
import ru.pelraro.android.torg.server.cardOffers.ICardOffersService;
import ru.pelraro.android.torg.server.cardProperties.CardPropertiesService;
import ru.pelraro.android.torg.server.cardProperties.ICardPropertiesService;
import ru.pelraro.android.torg.server.catalog.CatalogService;
import ru.pelraro.android.torg.server.catalog.ICatalogService;
import ru.pelraro.android.torg.server.catalogroot.CatalogRootService;
import ru.pelraro.android.torg.server.catalogroot.ICatalogRootService;
import ru.pelraro.android.torg.server.determineLocation.DetermineLocationService;
import ru.pelraro.android.torg.server.determineLocation.IDetermineLocationService;
import ru.pelraro.android.torg.server.goodsDetails.CardDetailsService;
import ru.pelraro.android.torg.server.goodsDetails.ICardDetailsService;
import ru.pelraro.android.torg.server.horoscope.HoroscopeService;
import ru.pelraro.android.torg.server.horoscope.IHoroscopeService;
import ru.pelraro.android.torg.server.offerComments.IOfferCommentsService;
import ru.pelraro.android.torg.server.offerComments.OfferCommentsService;
import ru.pelraro.android.torg.server.offerDetails.IOfferDetailsService;
import ru.pelraro.android.torg.server.offerDetails.OfferDetailsService;
import ru.pelraro.android.torg.server.pushRegistration.IPushRegistrationService;
import ru.pelraro.android.torg.server.pushRegistration.PushRegistrationService;
import ru.pelraro.android.torg.server.refineResults.IRefineCategoryService;
import ru.pelraro.android.torg.server.refineResults.RefineCategoryService;
import ru.pelraro.android.torg.server.registerclient.IRegisterClientService;
import ru.pelraro.android.torg.server.registerclient.RegisterClientService;
import ru.pelraro.android.torg.server.resultsdelivery.IResultsDeliveryService;
import ru.pelraro.android.torg.server.resultsdelivery.ResultsDeliveryService;
import ru.pelraro.android.torg.server.searchByText.ISearchService;
import ru.pelraro.android.torg.server.searchByText.SearchService;
import ru.pelraro.android.torg.server.searchHints.ISearchHintsService;
import ru.pelraro.android.torg.server.searchHints.SearchHintsService;
import ru.pelraro.android.torg.server.searchParams.IRetrieveSearchParamsService;
import ru.pelraro.android.torg.server.searchParams.RetrieveSearchParamsService;
import ru.pelraro.android.torg.server.stores.IStoresListService;
import ru.pelraro.android.torg.server.stores.StoresListService;
import ru.pelraro.android.torg.server.subcategories.CatalogSubcategoriesService;
import ru.pelraro.android.torg.server.subcategories.ICatalogSubcategoriesService;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.ImageCache;
import ru.pelraro.android.torg.service.PreferencesService;

public class TorgRoboModule extends AbstractModule {
    @Override
    protected void configure() {
        // These two bind the concrete classes themselves, not interfaces. Their providers receive
        // the Context by field injection and pass it to the constructors.
        bind(PreferencesService.class).toProvider(PreferencesProvider.class);
        bind(Informer.class).toProvider(InformerProvider.class);

        // For a linked binding Guice constructs the implementation itself, so each class on the
        // right needs a no-argument constructor or one marked @Inject.
        bind(ICardDetailsService.class).to(CardDetailsService.class);
        bind(ICatalogRootService.class).to(CatalogRootService.class);
        bind(ICatalogSubcategoriesService.class).to(CatalogSubcategoriesService.class);
        bind(ICatalogService.class).to(CatalogService.class);
        bind(ICallStoreService.class).to(CallStoreService.class);
        bind(IRegisterClientService.class).to(RegisterClientService.class);
        bind(IResultsDeliveryService.class).to(ResultsDeliveryService.class);
        bind(IOfferDetailsService.class).to(OfferDetailsService.class);
        bind(IParametricSearchService.class).to(ParametricSearchService.class);
        // SideMenuArrayAdapter constructs ImageCache directly, so changing this binding does not
        // change the cache that adapter uses.
        bind(IImageCache.class).to(ImageCache.class);
        bind(ICardPropertiesService.class).to(CardPropertiesService.class);
        bind(ICardOffersService.class).to(CardOffersService.class);
        bind(IStoresListService.class).to(StoresListService.class);
        bind(ICardCommentsService.class).to(CardCommentsService.class);
        bind(ICardNewsService.class).to(CardNewsService.class);
        bind(ISearchService.class).to(SearchService.class);
        bind(ISearchHintsService.class).to(SearchHintsService.class);
        bind(IRefineCategoryService.class).to(RefineCategoryService.class);
        bind(IOfferCommentsService.class).to(OfferCommentsService.class);
        bind(IRetrieveSearchParamsService.class).to(RetrieveSearchParamsService.class);
        bind(IHoroscopeService.class).to(HoroscopeService.class);
        bind(IBestGoodsService.class).to(BestGoodsService.class);
        bind(IBestPricesService.class).to(BestPricesService.class);
        bind(IDetermineLocationService.class).to(DetermineLocationService.class);
        // Adding a service means importing its interface and implementation and adding one line
        // here. Guice fails when it must inject an interface that has no binding, and it rejects
        // the module if the same type is bound twice.
        bind(IPushRegistrationService.class).to(PushRegistrationService.class);
    }
}
