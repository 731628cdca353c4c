/* Stands in for Tencent's GCloud voice library (libGCloudVoice.so): LoaderManager loads it and
 * nothing calls into it, so it is empty. */
typedef int gcloud_voice_stand_in;
