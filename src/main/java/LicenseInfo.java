import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// A licence, as DataOutputStream writes it: the licensed host (UTF), the end date (milliseconds since 1970),
// the seconds that may play (int), whether the page may hide the credit strip (boolean), then the SHA-256
// digest of the key and those four fields, which only the key can make.
class LicenseInfo {
   private String host;
   private long endDate;
   private int timeLimit;
   private boolean bannerAllow;

   // wholeStream: nothing may follow the licence
   LicenseInfo(String key, DataInputStream in, boolean wholeStream) throws IOException, NoSuchAlgorithmException {
      this.host = in.readUTF();
      this.endDate = in.readLong();
      this.timeLimit = in.readInt();
      this.bannerAllow = in.readBoolean();
      byte[] check = new byte[32];
      in.readFully(check);
      if (wholeStream && in.read() != -1) {
         throw new IOException("data after the licence");
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream fields = new DataOutputStream(bytes);
      fields.writeUTF(key);
      fields.writeUTF(this.host);
      fields.writeLong(this.endDate);
      fields.writeInt(this.timeLimit);
      fields.writeBoolean(this.bannerAllow);
      if (!MessageDigest.isEqual(check, MessageDigest.getInstance("SHA-256").digest(bytes.toByteArray()))) {
         throw new IOException("not a licence made with this key");
      }
   }

   boolean checkURL(String pageHost) {
      return this.host.equalsIgnoreCase(pageHost);
   }

   boolean checkDate() {
      return System.currentTimeMillis() <= this.endDate;
   }

   int getTimeLimit() {
      return this.timeLimit;
   }

   int checkBannerAllow() {
      return this.bannerAllow ? 1 : 0;
   }
}
