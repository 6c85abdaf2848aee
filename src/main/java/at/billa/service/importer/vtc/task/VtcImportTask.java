/*
 * Refreshes the customer's loyalty data in the background and stores it. The customer record from
 * the customer API is converted into drive, savings and personal vouchers, general vouchers are
 * built from CMS paragraphs, and card data is fetched or reloaded from storage. Each step is
 * chained with Bolts tasks, and an event-bus message follows each stored part. A static flag stops
 * a second full refresh from starting while one is running, across all instances. Dependencies are
 * injected in the constructor, so the entity manager, update times and login helper are usable
 * only after construction.
 */
package at.billa.service.importer.vtc.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.cms.getcmscontent.utils.GetCmsContentUtils;
import at.billa.service.importer.login.CustomerConverter;
import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.utils.continuations.NetworkExceptionContinuation;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.mapper.CountryMapperKt;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Drive;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.NetworkUtils;
import at.billa.service.utils.OkHttp3Downloader;
import at.billa.service.utils.list.FunctionUtils;
import at.billa.service.webservices.biz.BizApiProvider;
import at.billa.service.webservices.general.InputCallable;
import at.billa.service.webservices.ultis.CollectionUtils;
import at.service.rewe.bizapi.model.Country;
import at.service.rewe.bizapi.model.Customer;

import bolts.Continuation;
import bolts.Task;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

import solid.collectors.ToArrayList;
import solid.stream.Stream;

/**
 * Classes providing import Tasks to get Vtc Data from REST service.
 * Please be informed that calls to the rest are done asynchronously
 */
public class VtcImportTask {

    @SuppressWarnings("unused")
    private static final long WAIT_TIME_UPDATE = TimeUnit.DAYS.toMillis(7);

    /**
     * Static, so it is shared by every instance. updateAllVtcData sets it when it starts and
     * clears it only in its final continuation, after both chains have finished.
     */
    private static final AtomicBoolean IS_RUNNING = new AtomicBoolean(false);

    /**
     * Filled by Injector.inject in the constructor; the injected fields are null until then.
     */
    @InjectDependency
    private UpdateTimes updateTimes;

    @InjectDependency
    private LoginHelper loginHelper;

    @InjectDependency
    private VtcDataEntityManager vtcDataEntityManager;

    private Context context;
    private CustomerTask customerTask;

    public VtcImportTask(final Context context) {
        this.context = context;
        // Injection has to run before any method touches updateTimes or vtcDataEntityManager.
        Injector.inject(context, this);
        customerTask = new CustomerTask();
    }

    /**
     * Changes the permanent rounder state
     *
     * @param isPermanentRounderActive
     * @return Task with whether the call was successful
     */
    public Task<Boolean> changePermanentRounderState(final boolean isPermanentRounderActive) {
        // Runs the API call on the Bolts background executor; InputCallable hands the captured
        // flag to call() as its input.
        return Task.callInBackground(new InputCallable<Boolean, Boolean>(isPermanentRounderActive) {
            @Override
            protected Boolean call(final Boolean input) throws Exception {
                // The task result is the response's success flag. Errors thrown here are passed to
                // NetworkExceptionContinuation.
                return BizApiProvider.getCustomerApi(context).customersSetDauerhaftAufrunden(input).isSuccessful();
            }
        }).continueWithTask(new NetworkExceptionContinuation());
    }

    /**
     * Updates all Vtc data using VtcImportTask. Particularly Drive, Savings, Vouchers and CardData.
     * Does nothing if an update is already running or there is no network connection.
     *
     * @return task that completes when the updates have finished
     */
    public Task<Void> updateAllVtcData(final Picasso picasso, final OkHttp3Downloader okHttpDownloader) {
        // Returning an already completed task lets callers chain on the result the same way
        // whether or not a refresh ran.
        if (IS_RUNNING.get() || !NetworkUtils.isConnected(context)) {
            return Task.forResult(null);
        }

        IS_RUNNING.set(true);

        // Holds the customer chain and the card data chain, so whenAll below waits for both.
        final List<Task<?>> tasks = new ArrayList<>();

        // continueWith runs even when the customer fetch failed. The error is then logged and null
        // is passed on, and the next step receives a null customer.
        tasks.add(customerTask.updateAndGetCustomer(context).continueWith(task -> {
            if (task.isFaulted()) {
                L.e(task.getError());
                return null;
            }
            final Customer customer = task.getResult();

            final CustomerConverter customerConverter = new CustomerConverter(context);

            // Drive is stored and announced before savings, and each part gets its own update time
            // and done message.
            final Drive drive = customerConverter.driveFromApiCustomer(customer);
            vtcDataEntityManager.updateDrive(drive);
            updateTimes.updateLastupdateDrive();
            sendImportDoneMessage("IMPORT_DRIVE_DONE");

            final Savings savings = customerConverter.savingsFromApiCustomer(customer);
            vtcDataEntityManager.updateSavings(savings);
            updateTimes.updateLastupdateSavings();
            sendImportDoneMessage("IMPORT_SAVINGS_DONE");

            // Passes the customer on to the voucher step.
            return task.getResult();
        }).continueWith(task -> {
            // This may be null if the first step faulted; fetchGeneralVouchers then treats the
            // customer as having no pools.
            final Customer customer = task.getResult();

            // Blocks until the general vouchers (type 0) are stored, so the personal vouchers
            // (type 1) are written after them.
            fetchGeneralVouchers(customer).waitForCompletion();

            final CustomerConverter customerConverter = new CustomerConverter(context);
            final List<Voucher> vouchers = customerConverter.voucherFromApiCustomer(customer);
            // The new flags must be computed against the stored list before updateVoucher replaces
            // it.
            checkNewVoucher(vouchers, 1);
            updateTimes.updateLastupdateVoucher();
            vtcDataEntityManager.updateVoucher(vouchers, 1);
            return customer;
        }));

        tasks.add(updateCardData());

        // Runs on the UI thread once both chains end, whether they succeeded or failed. It clears
        // the running flag and posts the voucher and card data messages; updateCardData has
        // already posted the card data message once.
        return Task.whenAll(tasks).continueWith(task -> {
            IS_RUNNING.set(false);
            sendImportDoneMessage("IMPORT_CARDDATA_DONE");
            sendImportDoneMessage("IMPORT_VOUCHER_DONE");
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Marks each incoming voucher as new unless its campaign id is already stored, in which case
     * it keeps the stored flag. For example, with stored A (not new) and incoming A and B, A stays
     * not new and B becomes new. If two stored vouchers share an id, the later one in the list
     * wins.
     */
    private void checkNewVoucher(final List<Voucher> apiVouchers, final int type) {
        final List<Voucher> dbVouchers = vtcDataEntityManager.getVouchers(type);
        final Map<String, Voucher> dbVoucherMap = new HashMap<>();
        FunctionUtils.forEach(dbVouchers, (i, voucher) -> {
            dbVoucherMap.put(voucher.getCampaignId(), voucher);
        });
        FunctionUtils.forEach(apiVouchers, (i, voucher) -> {
            if (dbVoucherMap.containsKey(voucher.getCampaignId())) {
                final Voucher dbVoucher = dbVoucherMap.get(voucher.getCampaignId());
                voucher.setNewVoucher(dbVoucher.isNewVoucher());
            } else {
                voucher.setNewVoucher(true);
            }
        });
    }

    /**
     * Fetches general vouchers
     *
     * @param customer Paragraphs whose meta infos match one of the pools in
     *                 {@code customer.loyalityMemberInformation.pools} are filtered out.
     * @return A task with a list of Vouchers
     */
    private Task<ArrayList<Voucher>> fetchGeneralVouchers(final Customer customer) {

        // Get customer pools
        List<String> customerPools = new ArrayList<>();
        // A null customer, member information or pool list leaves the pool list empty, so no
        // paragraph is filtered out.
        if (customer != null && customer.loyalityMemberInformation != null && customer.loyalityMemberInformation.pools != null) {
            customerPools.addAll(Stream.stream(customer.loyalityMemberInformation.pools)
                    .map(pool -> pool.poolId.toString())
                    .collect(ToArrayList.toArrayList()));

        }


        // onSuccess skips the whole block when the CMS fetch faults, and the error passes on to
        // the returned task.
        return new GetCmsContentTask(context, null)
                .getCmsContents(109828)
                .onSuccess(task -> {
                    ArrayList<Voucher> list = new ArrayList<>();
                    final List<GetCmsContent> contents = task.getResult();
                    if (!CollectionUtils.isEmpty(contents)) {
                        Stream.stream(contents)
                                .forEach(content -> Stream.stream(content.getParagraphs()).filter(p -> {
                                    return Stream.stream(p.getMetaInfos())
                                            .filter(metaInfos -> customerPools.contains(metaInfos.getValue()))
                                            .map(metaInfos -> false)
                                            .first()
                                            .or(true);
                                }).forEach(p -> {
                                            if (isValidVoucherParagraph(p)) {
                                                list.add(GetCmsContentUtils.getVoucher(p));
                                            }
                                        }
                                ));
                        // Type 0 is the general voucher list, compared against the stored general
                        // vouchers.
                        checkNewVoucher(list, 0);
                        updateTimes.updateLastupdateVoucher();
                    }
                    // Outside the check: empty contents still replace the stored general vouchers
                    // with an empty list, without touching the update time. A failed fetch skips
                    // this step and keeps them.
                    vtcDataEntityManager.updateVoucher(list, 0);
                    return list;
                });
    }

    private boolean isValidVoucherParagraph(GetCmsContentParagraph paragraph) {
        boolean isValidParagraph = false;
        // only paragraphs named "promotion" or "bon" are vouchers
        if (paragraph.getName().equals("promotion")
                || paragraph.getName().equals("bon")) {
            // we also need a headline and an image
            if (paragraph.getHeadline() != null
                    && !paragraph.getHeadline().isEmpty()
                    && !paragraph.getImages().isEmpty()
                    && paragraph.getImagesAsList().get(0) != null) {

                // and the image needs a web url or a digit as url (digit for voucherTextNumbers)
                String url = paragraph.getImagesAsList().get(0).getUrl();
                // matches() has to match the whole string. A URL of "12345" passes through the
                // digit check, and "abc" fails both checks.
                if (Patterns.WEB_URL.matcher(url).matches() || TextUtils.isDigitsOnly(url)) {
                    isValidParagraph = true;
                }
            }

        }
        return isValidParagraph;
    }

    /**
     * Fetches cards from REST service.
     *
     * @return task with a null result if an error occurred, the valid list otherwise
     */
    private Task<List<CardData>> fetchCardData() {
        // continueWith turns a failed fetch into a null result instead of a fault. The card data
        // update time is stamped only on success.
        return customerTask.getBinaryCardData(context).continueWith(new Continuation<List<CardData>, List<CardData>>() {

            @Override
            public List<CardData> then(Task<List<CardData>> task) throws Exception {
                if (task.isFaulted()) {
                    return null;
                }
                updateTimes.updateLastupdateCarddata();
                return task.getResult();
            }
        });
    }

    /**
     * @return task with the fetched card data, or the stored card data if none were fetched
     */
    public Task<List<CardData>> updateCardData() {
        // Because fetchCardData turns fetch errors into null, this block runs after a failed fetch
        // too. A null or empty result leaves the store unchanged and returns the stored cards.
        // Otherwise the stored cards are replaced. The done message is posted in both cases.
        return fetchCardData().onSuccess(task -> {
            List<CardData> cardDatas = task.getResult();
            if (cardDatas == null || cardDatas.size() == 0) {
                cardDatas = vtcDataEntityManager.getCardData();
            } else {
                vtcDataEntityManager.updateCardData(cardDatas);
            }

            sendImportDoneMessage("IMPORT_CARDDATA_DONE");
            return cardDatas;
        });
    }


    /**
     * Fetches countries.
     */
    private Task<List<Country>> fetchCountries() {
        return customerTask.getCountries(context);
    }

    public void updateCountries() {
        // The returned task is discarded, so a failed country fetch silently skips both storing
        // and the message.
        fetchCountries().onSuccess(task -> {
            vtcDataEntityManager.updateCountries(CountryMapperKt.mapToDBModel(task.getResult()));

            sendImportDoneMessage("IMPORT_COUNTRIES_DONE");

            return null;
        });
    }


    /**
     * Sends an import done message
     */
    private void sendImportDoneMessage(final String message) {
        // Listeners on the droidparts EventBus receive this string as the event name.
        EventBus.postEvent(message);
    }
}
