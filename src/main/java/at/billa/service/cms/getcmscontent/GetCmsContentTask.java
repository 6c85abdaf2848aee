/*
 * Loads CMS folders and pages through CmsTask as Bolts tasks and turns them into app models. It
 * can also store the converted content in the OrmLite database. The home screen refresh is
 * throttled by a stored import time and always ends by posting CONFIG_UPDATE_FINISH on the
 * EventBus. getAndSaveCmsContent chains fetch, conversion, the optional cleanup runnable and the
 * database write, with the last three steps on the background executor.
 */
package at.billa.service.cms.getcmscontent;

import android.content.Context;

import androidx.annotation.NonNull;

import at.billa.service.cms.flyer.model.Flyer;
import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.webservices.KeyUtils;
import at.billa.service.webservices.cms.CmsTask;
import at.billa.service.webservices.general.Utils;
import at.service.rewe.cms.model.Binary;
import at.service.rewe.cms.model.Child;
import at.service.rewe.cms.model.Page;
import at.service.rewe.cms.model.PaginatedPages;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.droidparts.Injector;
import org.droidparts.bus.EventBus;

import solid.stream.Stream;

public class GetCmsContentTask {

    /**
     * Minimum gap between home screen imports: six minutes, in milliseconds.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(6);
    private Context context;
    private Runnable cleanUpTask;

    public GetCmsContentTask(Context context) {
        this(context, null);
    }

    /**
     * cleanUpTask may be null. If given, it runs on the background executor after a successful
     * fetch and before any row is written.
     */
    public GetCmsContentTask(Context context, Runnable cleanUpTask) {
        this.context = context;
        this.cleanUpTask = cleanUpTask;
        Injector.inject(context, this);
    }

    public Task<Void> updateHomeScreenConfig() {
        // When the last import is more recent than the interval, return an already completed task.
        // The finish event is still posted so listeners don't wait.
        if (!Utils.shouldImport(context, "HOMESCREEN_UPDATE_TIME", UPDATE_INTERVAL)) {
            TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
            completionSource.setResult(null);
            EventBus.postEvent("CONFIG_UPDATE_FINISH");

            return completionSource.getTask();
        }

        // The import time is saved and the finish event posted only on success. A faulted fetch or
        // save skips both, so the next call tries again.
        return getAndSaveCmsContent(109822).onSuccess(__ -> {
            Utils.saveImportTime(context, "HOMESCREEN_UPDATE_TIME");
            EventBus.postEvent("CONFIG_UPDATE_FINISH");

            return null;
        });
    }

    /**
     * Setup flyers
     *
     * @return a list of {@link Flyer}
     */
    public Task<List<Flyer>> setupFlyer() {
        // continueWith also runs when the fetch fails. getResult is then null, so the guard below
        // yields an empty list instead of an error.
        return new CmsTask().getFoldersForId(109666).continueWith(folderPageTask -> {
            final List<Flyer> flyerList = new ArrayList<>();
            if (folderPageTask.getResult() != null && folderPageTask.getResult().items != null && !folderPageTask.getResult().items.isEmpty() && folderPageTask.getResult().items.get(0) != null) {
                // Only the first child of the first folder whose name matches case-insensitively
                // supplies the flyers. Null images are skipped.
                Stream.stream(folderPageTask.getResult().items.get(0).children)
                        .filter(folder -> "flipbook_source$$".equalsIgnoreCase(folder.name))
                        .first().ifPresent(folder -> {
                    if (folder.images != null) {
                        for (Binary imageContent : folder.images) {
                            if (imageContent != null) {
                                Flyer flyer = new Flyer();

                                // Each flyer URL is the images base URL with the image's CMS id
                                // appended.
                                flyer.setUrl(KeyUtils.getBillaImagesUrl() + imageContent.cmsId);
                                flyerList.add(flyer);
                            }
                        }
                    }
                });
            }

            return flyerList;
        });
    }

    /**
     * Returns the GetCmsContent list for a conten folder in the cms (big)
     *
     * @return a task holding a list of {@link GetCmsContent}
     */
    public Task<List<GetCmsContent>> getCmsContents(int folderId) {
        // onSuccess passes a fetch failure through as a faulted task without converting anything.
        return new CmsTask().getFoldersForId(folderId).onSuccess(folderPageTask -> CmsContentConverter.fromPaginatedPages(folderPageTask.getResult()));
    }

    public Task<List<Child>> getChilds(int folderId) {
        // Assumes the result has at least one item. Otherwise the thrown exception makes the
        // returned task faulted.
        return new CmsTask().getFoldersForId(folderId).onSuccess(folderPageTask -> folderPageTask.getResult().items.get(0).children);
    }

    /**
     * Returns the page for one content in the cms (small)
     *
     * @return a task holding a {@link Page}
     */
    public Task<Page> getCmsContent(int contentId) {
        return new CmsTask().getPagesForId(contentId);
    }

    /**
     * Imports data into Database and returns the list of Contents via the returned task
     */
    @NonNull
    public Task<List<GetCmsContent>> getAndSaveCmsContent(int folderId) {
        // The conversion result is saved on Task.BACKGROUND_EXECUTOR, keeping database work off
        // the calling thread. A DAO exception faults the returned task.
        return getCmsContents(folderId).onSuccess(listTask -> {
            if (cleanUpTask != null) {
                cleanUpTask.run();
            }

            List<GetCmsContent> getCmsContentsResult = listTask.getResult();
            saveContent(getCmsContentsResult);

            return getCmsContentsResult;
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Writes each content, then its paragraphs, then each paragraph's images and meta infos. A
     * parent is stored before its children, so a child's foreign key refers to a row that already
     * exists. For example, a new paragraph with id 0 receives its generated id in createOrUpdate
     * before its images point to it.
     */
    private List<GetCmsContent> saveContent(List<GetCmsContent> getCmsContents) throws Exception {
        OrmLiteDatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);

        Dao<GetCmsContent, Integer> getCmsContentDao = databaseHelper.getGetCmsContentDao();
        Dao<GetCmsContentParagraph, Integer> getCmsContentParagraphDao = databaseHelper.getGetCmsContentParagraphDao();
        Dao<GetCmsContentImage, Integer> getCmsImageDao = databaseHelper.getGetCmsImageDao();
        Dao<GetCmsContentMetaInfos, Integer> getCmsMetaInfoDao = databaseHelper.getGetCmsMetaInfoDao();

        for (GetCmsContent content : getCmsContents) {
            Collection<GetCmsContentParagraph> paragraphs = content.getParagraphs();

            getCmsContentDao.createOrUpdate(content);

            // Content without paragraphs is still stored; only its children are skipped.
            if (paragraphs == null) {
                continue;
            }

            for (GetCmsContentParagraph paragraph : paragraphs) {
                paragraph.setParent(content);
                getCmsContentParagraphDao.createOrUpdate(paragraph);

                Collection<GetCmsContentImage> images = paragraph.getImages();

                if (images != null) {
                    for (GetCmsContentImage image : images) {
                        image.setParent(paragraph);
                        // A null or empty alt text is replaced by a random UUID, so each stored
                        // image gets a non-empty, distinct value.
                        if (image.getAltText() == null || image.getAltText().equalsIgnoreCase("")) {
                            image.setAltText(UUID.randomUUID().toString());
                        }
                        getCmsImageDao.createOrUpdate(image);
                    }
                }

                Collection<GetCmsContentMetaInfos> metaInfos = paragraph.getMetaInfos();

                if (metaInfos != null) {
                    for (GetCmsContentMetaInfos info : metaInfos) {
                        info.setParent(paragraph);
                        getCmsMetaInfoDao.createOrUpdate(info);
                    }
                }
            }
        }

        // Returns the same list it was given, now with parents set and generated ids filled in.
        return getCmsContents;
    }

}
