// Stand-in for the OneTrust SDK (not served by any registry): the start parameters beyond domain and language (none are used).
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
}
