package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class l1 extends h0_2 implements z0_2 {

    private static final l1 zzb;

    static {
        l1 options = new l1();
        zzb = options;
        h0_2.h(l1.class, options);
    }

    private int zzd;
    private boolean zzf;
    private int zzg;
    private boolean zzj;
    private int zzm;
    private int zzn;
    private boolean zzo;
    private int zze = -1;
    private T_2 zzh;
    private String zzi = "";
    private boolean zzk;
    private boolean zzl;


    public l1() {
        this.zzh = T_2.J;
        this.zzk = true;
        this.zzl = true;
    }

    @Override
    public final Object m(int method, h0_2 arg) {
        int index = method - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            return new G0_2(zzb, "", new Object[]{
                    "", "", "", "", c_2.r, "", "", "", "",
                    "", "", c_2.s, "", c_2.s, ""
            });
        }
        if (index == 3) {
            return new l1();
        }
        if (index == 4) {
            return new y1_2(20, zzb);
        }
        if (index != 5) {
            return null;
        }
        return zzb;
    }
}
