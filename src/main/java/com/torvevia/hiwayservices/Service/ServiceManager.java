/*
 * Talks to the office server over HTTP and mirrors its data in the local SQLite database. pullJobs
 * fetches the crew's jobs in a background task and hands each to storeJob, which also saves every
 * listed document file through saveDocument. synchronize sends local work in one POST and then
 * replaces the lookups. Every request is built by open from the server_url resource plus a
 * relative path, and is finished by read, which turns any non-2xx status into an IOException. One
 * Gson instance with a fixed date format converts data in both directions.
 */
package com.torvevia.hiwayservices.Service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.Crew.CrewEntity;
import com.torvevia.hiwayservices.Database.Crew.CrewStaffEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.Database.Jobs.BofQEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobStaffEntity;
import com.torvevia.hiwayservices.Database.LogEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceTypeEntity;
import com.torvevia.hiwayservices.Database.RoadLiningItemEntity;
import com.torvevia.hiwayservices.Database.StaffEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;
import com.torvevia.hiwayservices.Job.JobBriefingSheet;
import com.torvevia.hiwayservices.Job.JobDocument;
import com.torvevia.hiwayservices.Job.OrderDocument;
import com.torvevia.hiwayservices.Job.StoredDocument;
import com.torvevia.hiwayservices.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the office server: pulls the crew's jobs, uploads the crew's work and downloads the
 * lookups, and fetches the app's version and update file. Every call carries the bearer token.
 */
public class ServiceManager {

    /**
     * pullJobs calls onComplete or onError on the UI thread, and synchronize calls them on the
     * thread that called it; each run ends in one of the two.
     */
    public interface ServiceRequest {
        void onComplete();
        void onError(Throwable ex);
    }

    /**
     * progress receives a whole percentage of at most 100, once per stored job and before
     * onComplete.
     */
    public interface ServiceRequestWithStatus extends ServiceRequest {
        void progress(int percentCompleted);
    }

    /**
     * A job or order document as the server lists it.
     */
    private static class Document {
        /**
         * Gson maps JSON keys to fields by name, so these field names must match the server's keys
         * exactly.
         */
        int ID;
        String Filename;
        String ContentType;
        String StoredFilename;
    }

    private final Context _context;
    // The server writes and reads dates in the same format.
    private final Gson _gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public ServiceManager(Context context) {
        _context = context;
    }

    /**
     * Stores every job of the crew, one transaction per job, off the UI thread. The callbacks run
     * on the UI thread.
     */
    public void pullJobs(final ServiceRequestWithStatus request, final int crewID) {
        // doInBackground returns the failure instead of throwing it, so onPostExecute can pass it
        // to onError on the UI thread; null means success.
        new AsyncTask<Void, Integer, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... voids) {
                try {
                    JsonArray jobs = getJson("api/jobs?crewID=" + crewID).getAsJsonArray();
                    SQLiteDatabase db = TApplication.getDatabase(_context).getWritableDatabase();
                    // An empty array skips the loop, so no progress is published and the division
                    // never sees a zero size.
                    for (int i = 0; i < jobs.size(); i++) {
                        storeJob(jobs.get(i).getAsJsonObject(), db);
                        // Integer division: with 3 jobs the values are 33, 66 and 100.
                        publishProgress((i + 1) * 100 / jobs.size());
                    }
                    // Runs only after every job has stored without error, because any throw above
                    // leaves the try block first.
                    JobEntity.deleteCompletedJobs(db);
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                request.progress(values[0]);
            }

            @Override
            protected void onPostExecute(Throwable ex) {
                if (ex == null)
                    request.onComplete();
                else
                    request.onError(ex);
            }
        }.execute();
    }

    /**
     * Stores one job and everything attached to it in one transaction. If any step throws,
     * including a document download, setTransactionSuccessful is skipped and endTransaction rolls
     * back all of this job's rows. Jobs stored earlier in the same pull keep their own committed
     * transactions.
     */
    private void storeJob(JsonObject json, SQLiteDatabase db) throws IOException {
        JobEntity job = _gson.fromJson(json, JobEntity.class);
        db.beginTransaction();
        try {
            job.persist(db);

            // The links are deleted and then inserted again, so a staff member the server no
            // longer lists for the job loses the link.
            JobStaffEntity.delete(job.ID, db);
            for (int staffID : _gson.fromJson(json.get("StaffIDs"), int[].class)) {
                JobStaffEntity jobStaff = new JobStaffEntity();
                jobStaff.jobID = job.ID;
                jobStaff.staffID = staffID;
                jobStaff.persist(db);
            }

            // The briefing sheet is stored under the job's ID.
            JobBriefingSheet sheet = _gson.fromJson(json.get("BriefingSheet"), JobBriefingSheet.class);
            sheet.setID(job.ID);
            sheet.persist(db);

            // Item IDs are collected so that the job's BofQ rows can be rebuilt from exactly the
            // items in this response.
            List<Integer> itemIDs = new ArrayList<>();
            for (RoadLiningItemEntity item : _gson.fromJson(json.get("RoadLiningItems"), RoadLiningItemEntity[].class)) {
                item.persist(db);
                itemIDs.add(item.ID);
            }
            BofQEntity.deleteAll(job.ID, db);
            BofQEntity.insertLarge(job.ID, itemIDs, db);

            for (Document d : _gson.fromJson(json.get("JobDocuments"), Document[].class))
                saveDocument(new JobDocument(job.ID), d, db);
            for (Document d : _gson.fromJson(json.get("OrderDocuments"), Document[].class))
                saveDocument(new OrderDocument(job.OrderID), d, db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the document's row and fetches its file into the job documents folder. */
    private void saveDocument(StoredDocument document, Document d, SQLiteDatabase db) throws IOException {
        // The row is persisted before the download and inside the caller's transaction, so a
        // failed download undoes it as well.
        document.setId(d.ID);
        document.setFilename(d.Filename);
        document.setContentType(d.ContentType);
        document.setStoredFilename(d.StoredFilename);
        document.persist(db);
        // The resource string is appended to the files directory path as it is, so it must carry
        // its own leading separator. The result of mkdirs is ignored, and a folder that already
        // exists is fine.
        File folder = new File(_context.getFilesDir() + _context.getString(R.string.job_documents_path));
        folder.mkdirs();
        // The file is named by StoredFilename and replaces any file already there.
        write(new File(folder, d.StoredFilename), get("api/documents/" + d.StoredFilename));
    }

    /**
     * Uploads the crew's DRSs (with their locations), incidents, the Today's briefing
     * acknowledgements and the log, then stores the lookups. Runs on the calling thread.
     */
    public void synchronize(int crewID, ServiceRequest request) {
        // Any exception from the local reads, the upload or the lookups goes to onError and skips
        // onComplete. Rows already committed stay.
        try {
            SQLiteDatabase db = TApplication.getDatabase(_context).getWritableDatabase();

            JsonArray drss = new JsonArray();
            for (DRSEntity drs : DRSEntity.getForCrew(crewID, db)) {
                JsonArray locations = new JsonArray();
                for (DRSLocationEntity location : DRSLocationEntity.getAll(drs.ID, db)) {
                    JsonObject json = _gson.toJsonTree(location).getAsJsonObject();
                    // Signatures are sent as Base64 strings without line breaks, and a missing
                    // signature becomes a JSON null.
                    json.addProperty("Disclaimer1Data", base64(DRSLocationEntity.getDisclaimer1Signature(location.ID, db)));
                    json.addProperty("Disclaimer2Data", base64(DRSLocationEntity.getDisclaimer2Signature(location.ID, db)));
                    locations.add(json);
                }
                JsonObject json = _gson.toJsonTree(drs).getAsJsonObject();
                json.add("Locations", locations);
                drss.add(json);
            }

            // With no Today for the crew an empty list is sent, so the Acknowledgements key is
            // always present.
            TodayEntity today = TodayEntity.getLatest(crewID, db);
            List<JobBriefingAcknowledgement> acknowledgements = today == null
                    ? new ArrayList<JobBriefingAcknowledgement>()
                    : JobBriefingAcknowledgement.getTodaysAcknowledgements(today.ID, db);

            JsonObject upload = new JsonObject();
            upload.addProperty("CrewID", crewID);
            upload.add("DRSs", drss);
            upload.add("Incidents", _gson.toJsonTree(IncidentEntity.getForCrew(crewID, db)));
            upload.add("Acknowledgements", _gson.toJsonTree(acknowledgements));
            upload.add("Logs", _gson.toJsonTree(LogEntity.getAll(db)));
            // post throws on any non-2xx answer, so the logs are deleted only after the server has
            // accepted the upload.
            post("api/sync", upload);
            LogEntity.deleteAll(db);

            // Lookups are fetched only after a successful upload and are written in one
            // transaction, so a payload that fails to parse leaves the previous lookups in place.
            JsonObject lookups = getJson("api/lookups?crewID=" + crewID).getAsJsonObject();
            db.beginTransaction();
            try {
                _gson.fromJson(lookups.get("Crew"), CrewEntity.class).persist(db);
                // The crew's staff links are cleared first, so the crew ends up linked to exactly
                // the staff listed in this response.
                CrewStaffEntity.deleteAll(crewID, db);
                for (StaffEntity staff : _gson.fromJson(lookups.get("Staff"), StaffEntity[].class)) {
                    staff.persist(db);
                    CrewStaffEntity crewStaff = new CrewStaffEntity();
                    crewStaff.CrewID = crewID;
                    crewStaff.StaffID = staff.ID;
                    crewStaff.persist(db);
                }
                for (VehicleEntity vehicle : _gson.fromJson(lookups.get("Vehicles"), VehicleEntity[].class))
                    vehicle.persist(db);
                for (LocationStatusEntity status : _gson.fromJson(lookups.get("LocationStatuses"), LocationStatusEntity[].class))
                    status.persist(db);
                for (SurfaceTypeEntity surfaceType : _gson.fromJson(lookups.get("SurfaceTypes"), SurfaceTypeEntity[].class))
                    surfaceType.persist(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            request.onError(ex);
            return;
        }
        request.onComplete();
    }

    public int getServerVersion() throws Exception {
        // The response body is a single JSON number.
        return getJson("api/version").getAsInt();
    }

    public void downloadAPK(String folder, String fileName, Context context) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        // Creates the folder if needed and writes the update file as folder/fileName, replacing
        // any file already there.
        write(new File(dir, fileName), get("api/update"));
    }

    /**
     * The crew's DRSs as the server holds them. Blocks, so call it off the UI thread.
     */
    public List<DRSEntity> getDRSHistory(int crewID) throws Exception {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that the
        // caller can add to or remove from.
        return new ArrayList<>(Arrays.asList(_gson.fromJson(getJson("api/drs?crewID=" + crewID), DRSEntity[].class)));
    }

    private static String base64(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private JsonElement getJson(String path) throws IOException {
        // The whole body is decoded as UTF-8 before it is parsed.
        return JsonParser.parseString(new String(get(path), StandardCharsets.UTF_8));
    }

    private HttpURLConnection open(String path) throws IOException {
        // Paths such as api/version are appended directly, so server_url must end with a slash.
        // The token is read on every request, so a new sign-in applies from the next call.
        HttpURLConnection connection = (HttpURLConnection) new URL(_context.getString(R.string.server_url) + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + User.getAuthenticationToken(_context).BearerToken);
        return connection;
    }

    private byte[] get(String path) throws IOException {
        return read(open(path));
    }

    private void post(String path, JsonElement body) throws IOException {
        HttpURLConnection connection = open(path);
        // setDoOutput switches the request to POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(_gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // Reading the response applies the status check; the body itself is discarded.
        read(connection);
    }

    /**
     * The response body; a status other than 2xx throws.
     */
    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            // The status is divided by 100: 200 and 204 give 2 and pass, while 304 gives 3 and 500
            // gives 5 and both throw.
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("Server answered " + connection.getResponseCode() + " for " + connection.getURL());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on error alike, so every connection is released.
            connection.disconnect();
        }
    }
}
